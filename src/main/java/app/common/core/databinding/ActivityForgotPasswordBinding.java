/*
 * Binds the forgot-password screen's views and view model. The constructor has mapBindings fill an
 * eight-slot array (slot 0 the root, slot 1 the included header's binding, slots 2–7 the views
 * with ids), hands the slots to the parent binding, then marks a full rebind. setViewData stores
 * the model, sets dirty bit 2 and requests a rebind. executeBindings takes and clears the bits
 * under the lock. When bit 2 or 4 is set, it passes the model's state to the header and the model
 * to the send button, then runs the header's own pending bindings.
 */
package app.common.core.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalsarel.cyrador.BR;
import com.zalsarel.cyrador.R;

import app.ui.binding.InputBinding;
import app.ui.binding.ItemRowBinding;
import com.zalsarel.cyrador.forgotpassword.state.ForgotPasswordState;
import com.zalsarel.cyrador.forgotpassword.viewmodel.ForgotPasswordViewModel;

/**
 * Binding of activity_forgot_password (root tag layout/activity_forgot_password_0). The included
 * layout_header, a direct child of the root, gets its own ItemRowBinding, which shows the state of
 * viewData.
 */
public class ActivityForgotPasswordBinding extends InputBinding
{
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Eight slots, matching the count given to mapBindings; the root (slot 0) includes
        // layout_header into slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, new String[] {"layout_header"}, new int[] {1},
                new int[] {R.layout.layout_header});
        sViewsWithIds = new SparseIntArray();
        // These slot numbers must match the casts in the private constructor; moving one without
        // the other casts the wrong view.
        sViewsWithIds.put(R.id.prefix_icon, 2);
        sViewsWithIds.put(R.id.title_text, 3);
        sViewsWithIds.put(R.id.description_text, 4);
        sViewsWithIds.put(R.id.input_field, 5);
        sViewsWithIds.put(R.id.input_field_layout, 6);
        sViewsWithIds.put(R.id.submit_button, 7);
    }

    /**
     * Dirty bits: 1 the included header, 2 new viewData, 4 a full rebind.
     */
    private long dirtyFlags = -1L;

    /** The send button; its clicks go to viewData (the view model's onClick). */
    private final View submitButton;

    public ActivityForgotPasswordBinding(DataBindingComponent bindingComponent, View root)
    {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ActivityForgotPasswordBinding(DataBindingComponent bindingComponent, View root, Object[] bindings)
    {
        // The 1 is the number of observed local fields; local field 0 is the one onFieldChange
        // reacts to.
        super(bindingComponent, root, 1, (ImageView) bindings[2], (TextView) bindings[3],
                (TextView) bindings[4], (ItemRowBinding) bindings[1],
                (TextInputEditText) bindings[5], (TextInputLayout) bindings[6]);
        this.submitButton = (View) bindings[7];
        // Marks the header binding as contained, so its own rebind requests go through this
        // binding.
        setContainedBinding(this.itemLayout);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll()
    {
        synchronized (this) {
            // Assigning 4 rather than OR-ing drops other pending bits, since a full rebind covers
            // them.
            this.dirtyFlags = 4L;
        }
        // The header is invalidated too, because its bindings run from this binding's
        // executeBindings.
        this.itemLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Bindings are pending while either this binding or the header has dirty bits.
        return this.itemLayout.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)
    {
        if (BR.viewData == variableId) {
            setViewData((ForgotPasswordViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewData(@Nullable ForgotPasswordViewModel viewData)
    {
        this.mViewData = viewData;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        notifyPropertyChanged(BR.viewData);
        requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner)
    {
        super.setLifecycleOwner(lifecycleOwner);
        this.itemLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
    {
        // BR._all means the whole observed object changed, not one property.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    /**
     * The header shows viewData's state; the header binding then runs its own bindings.
     */
    @Override
    protected void executeBindings()
    {
        long dirtyFlags;
        // Copying then clearing under the lock means a change made during this pass sets fresh
        // bits for the next one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ForgotPasswordViewModel viewData = this.mViewData;
        ForgotPasswordState state = null;
        // 6 tests bits 2 and 4. After invalidateAll the bits are 4, and 4 & 6 = 4, so the block
        // runs; bits of 1 alone skip it.
        if ((dirtyFlags & 6L) != 0L) {
            if (viewData != null) {
                state = viewData.getState();
            }
            this.itemLayout.setItemData(state);
            // With a null viewData, the state passed is null and the button's click listener is
            // removed.
            this.submitButton.setOnClickListener(viewData);
        }
        // Runs on every pass, whatever the dirty bits, so header changes still reach its views.
        executeBindingsOn(this.itemLayout);
    }
}
