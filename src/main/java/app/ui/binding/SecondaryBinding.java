/*
 * Abstract data-binding base tied to a ConfirmationViewModel. getItemData only reads mItemData,
 * and storing into it is left to a concrete subclass's setItemData.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalsarel.cyrador.forgotpassword.viewmodel.ConfirmationViewModel;

public abstract class SecondaryBinding extends ViewDataBinding
{
    // Not public: Kotlin's binding.itemData then goes through getItemData/setItemData, so an
    // assignment rebinds.
    protected ConfirmationViewModel mItemData;

    public SecondaryBinding (Object dataBindingComponent, View rootView, int count,
                                ImageView logoImageView, TextView headerTextView,
                                TextView descriptionTextView)
    {
        // count is the number of observable slots the concrete subclass can register.
        super(dataBindingComponent, rootView, count);
    }

    @Nullable
    public ConfirmationViewModel getItemData()
    {
        return mItemData;
    }

    public abstract void setItemData (@Nullable ConfirmationViewModel data);
}
