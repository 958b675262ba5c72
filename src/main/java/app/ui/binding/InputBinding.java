/*
 * Abstract data-binding base for a text input row tied to a ForgotPasswordViewModel. It keeps the
 * nested row binding and the edit text, and leaves setViewData to a concrete subclass. getViewData
 * only reads mViewData, so callers see whatever that subclass stores there.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.zalsarel.cyrador.forgotpassword.viewmodel.ForgotPasswordViewModel;

public abstract class InputBinding extends ViewDataBinding
{
    /**
     * The nested row's binding. Its setItemData drives that row's icon and label.
     */
    public final ItemRowBinding itemLayout;
    public final TextInputEditText inputField;

    // Not public: Kotlin's binding.viewData then goes through getViewData/setViewData, so an
    // assignment rebinds.
    protected ForgotPasswordViewModel mViewData;


    public InputBinding(Object dataBindingComponent, View rootView, int count,
                           ImageView prefixIconView, TextView titleTextView,
                           TextView descriptionTextView, ItemRowBinding itemRowLayout,
                           TextInputEditText inputEditText, TextInputLayout inputFieldLayout)
    {
        // count is the number of observable slots the concrete subclass can register.
        super(dataBindingComponent, rootView, count);

        this.itemLayout = itemRowLayout;
        this.inputField = inputEditText;
    }

    @Nullable
    public ForgotPasswordViewModel getViewData()
    {
        return mViewData;
    }

    public abstract void setViewData (@Nullable ForgotPasswordViewModel viewData);
}
