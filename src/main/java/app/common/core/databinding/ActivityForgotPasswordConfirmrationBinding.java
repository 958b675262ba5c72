/*
 * Binds the forgot-password confirmation screen. The constructor has mapBindings fill four slots
 * (the root plus three views with ids), passes slots 1–3 to the parent binding and marks a full
 * rebind. setItemData stores the model, sets dirty bit 1 and requests a rebind. executeBindings
 * only clears the bits, so no view is updated from itemData. No field is observed, so
 * onFieldChange never reports a change.
 */
package app.common.core.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.zalsarel.cyrador.BR;
import com.zalsarel.cyrador.R;

import app.ui.binding.SecondaryBinding;
import com.zalsarel.cyrador.forgotpassword.viewmodel.ConfirmationViewModel;

/**
 * Binding of activity_forgot_password_confirmration (root tag
 * layout/activity_forgot_password_confirmration_0). itemData is held; the layout binds no
 * expression to it.
 */
public class ActivityForgotPasswordConfirmrationBinding extends SecondaryBinding
{
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logo, 1);
        sViewsWithIds.put(R.id.header_text, 2);
        sViewsWithIds.put(R.id.description_text, 3);
    }

    /**
     * Dirty bits: 1 new itemData, 2 a full rebind.
     */
    private long dirtyFlags = -1L;

    public ActivityForgotPasswordConfirmrationBinding(DataBindingComponent bindingComponent, View root)
    {
        // Null in place of included layouts, as this layout includes none; four slots cover the
        // root and the three mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ActivityForgotPasswordConfirmrationBinding(DataBindingComponent bindingComponent, View root,
                                                      Object[] bindings)
    {
        // The 0 means no local fields are observed.
        super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2],
                (TextView) bindings[3]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll()
    {
        synchronized (this) {
            // Assigning 2 replaces any pending bit with a full-rebind mark.
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)
    {
        if (BR.itemData == variableId) {
            setItemData((ConfirmationViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setItemData(@Nullable ConfirmationViewModel itemData)
    {
        // The field is written before the lock; only the dirty bit is guarded.
        this.mItemData = itemData;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.itemData);
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
    {
        return false;
    }

    @Override
    protected void executeBindings()
    {
        // Clearing the bits is what lets hasPendingBindings report false after a binding pass.
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }
}
