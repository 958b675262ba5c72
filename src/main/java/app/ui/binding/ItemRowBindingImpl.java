/*
 * Concrete data binding for the icon-and-label row. It reads three ObservableInt values from
 * ForgotPasswordState: one sets the label's visibility, one is the label's text resource and one
 * sets the icon's visibility. It also wires icon clicks to the state's callback. A new itemData,
 * or a change in any observed ObservableInt, sets a bit in dirtyFlags and schedules
 * executeBindings, which applies only the view updates those bits affect.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.zalsarel.cyrador.BR;
import com.zalsarel.cyrador.R;

import com.zalsarel.cyrador.forgotpassword.state.ForgotPasswordState;

import app.handler.ItemClickHandler;

public class ItemRowBindingImpl extends ItemRowBinding
{
    /**
     * Created on the first bind with a non-null itemData and reused afterwards. Each bind swaps in
     * the current itemData.
     */
    public ClickHandler clickHandler;

    public final ConstraintLayout rootLayout;
    /**
     * Bits 1, 2 and 4 mark the ObservableInt in slots 0, 1 and 2 as changed, bit 8 marks a new
     * itemData and bit 16 a full rebind. executeBindings tests masks built from these, e.g. 0x19 =
     * 16|8|1 for label visibility.
     */
    public long dirtyFlags = -1L;

    public ItemRowBindingImpl (DataBindingComponent bindingComponent, View view)
    {
        this(bindingComponent, view, mapChildViews(bindingComponent, view));
    }

    private ItemRowBindingImpl (DataBindingComponent bindingComponent, View view, Object[] childViews)
    {
        // childViews[0] is the root layout, [1] the icon and [2] the label. 3 observable slots
        // match cases 0 to 2 in onFieldChange.
        super(bindingComponent, view, 3, (ImageView) childViews[1],
                (TextView) childViews[2]);

        this.icon.setTag(null);
        this.rootLayout = (ConstraintLayout) childViews[0];
        this.rootLayout.setTag(null);
        this.label.setTag(null);

        // Tagging the root lets data binding find this binding from its view.
        view.setTag(R.id.dataBinding, this);
        synchronized (this)
        {
            // Starting at 16, the full-rebind bit, makes the first pass set every view.
            this.dirtyFlags = 16L;
        }

        requestRebind();
    }

    private static Object[] mapChildViews(DataBindingComponent component, View rootView)
    {
        return ViewDataBinding.mapBindings(component, rootView, 3, null, null);
    }

    @Override
    public void setItemData (ForgotPasswordState data)
    {
        this.itemData = data;
        synchronized (this)
        {
            // Bit 8 is in every mask, so the next pass re-reads all three observables and re-wires
            // the click listener.
            this.dirtyFlags |= 8L;
        }
        notifyPropertyChanged(BR.itemData);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        // Returning false for any other id tells the caller this layout has no such variable.
        if (BR.itemData == variableId) {
            setItemData((ForgotPasswordState) variable);
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings()
    {
        long dirtyFlags;
        int labelVisibility = 0, messageText = 0, iconVisibility = 0;
        ForgotPasswordState data;
        ClickHandler listener = null;
        ObservableInt observableInt;
        
        // Flags are copied and cleared under the lock, so a change that arrives while views are
        // updating sets a new bit and gets its own pass.
        synchronized (this)
        {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        
        data = this.itemData;
        
        // When no known bit is set, every value stays 0 and none of the view setters below run,
        // since each later mask lies within 31.
        if ((31L & dirtyFlags) != 0L)
        {
            if ((dirtyFlags & 0x19L) != 0L)
            {
                // Example: flags of 2 (only the message text changed) skip this block and the icon
                // block, so only label.setText runs below.
                if (data != null) observableInt = data.getErrorVisibility();
                else observableInt = null;
                // Slot 0 now listens to the new ObservableInt, or to nothing when data is null.
                // Its changes come back through onFieldChange case 0.
                updateRegistration(0, observableInt);

                // A null state or value leaves 0, which is View.VISIBLE for both visibility
                // values.
                if (observableInt != null)
                    labelVisibility = observableInt.get();
                else
                    labelVisibility = 0;
            }
            
            if ((dirtyFlags & 0x1aL) != 0L)
            {
                if (data != null) observableInt = data.getMessageText();
                else observableInt = null;
                updateRegistration(1, observableInt);
                if (observableInt != null)
                    messageText = observableInt.get();
                else
                    messageText = 0;
            }
            
            if ((dirtyFlags & 0x1cL) != 0L)
            {
                if (data != null) observableInt = data.getProgressVisibility();
                else observableInt = null;
                updateRegistration(2, observableInt);
                if (observableInt != null)
                    iconVisibility = observableInt.get();
                else
                    iconVisibility = 0;
            }
            
            if ((dirtyFlags & 0x18L) != 0L)
            {
                if (data != null) {
                    // Reusing one handler keeps the icon's listener object stable across rebinds.
                    if (this.clickHandler == null)
                        this.clickHandler = new ClickHandler();
                    listener = this.clickHandler;
                    listener.itemData = data;
                }
            }

        } else {
            iconVisibility = 0;
            labelVisibility = 0;
            messageText = 0;
        }

        // With a null itemData the listener stays null, which removes any earlier click listener
        // from the icon.
        if ((dirtyFlags & 0x18L) != 0L)
            this.icon.setOnClickListener(listener);

        if ((28L & dirtyFlags) != 0L)
            this.icon.setVisibility(iconVisibility);

        if ((dirtyFlags & 0x1aL) != 0L)
            this.label.setText(messageText);

        if ((dirtyFlags & 0x19L) != 0L)
            this.label.setVisibility(labelVisibility);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag, including the 16 set at construction, means the views are out of
            // date.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 16 matches every mask, so every view is refreshed on the next pass.
            this.dirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean flag = false;
        ObservableInt observableInt;
        switch (localFieldId) {
            case 0 :
                observableInt = (ObservableInt) object;
                // ObservableInt.set notifies with BR._all. Returning true makes the base class
                // schedule a rebind for this slot's bit.
                if (fieldId == BR._all) {
                    synchronized (this) {
                        this.dirtyFlags |= 1L;
                    }
                    flag = true;
                }
                return flag;
            case 1 :
                observableInt = (ObservableInt) object;
                if (fieldId == BR._all) {
                    synchronized (this) {
                        this.dirtyFlags |= 2L;
                    }
                    flag = true;
                }
                return flag;
            case 2 :
                observableInt = (ObservableInt) object;
                if (fieldId == BR._all) {
                    synchronized (this) {
                        this.dirtyFlags |= 4L;
                    }
                    flag = true;
                }
                return flag;
        }
        return false;
    }

    public static class ClickHandler implements View.OnClickListener {

        public ForgotPasswordState itemData;

        @Override
        public void onClick(View view) {
            // Installed only when itemData was non-null, so itemData is set here. The fixed value
            // 101 is passed along with the clicked view.
            ItemClickHandler clickHandler = this.itemData.getCallback();

            if (clickHandler != null) {
                clickHandler.onItemClick(view, 101);
            }
        }
    }
}
