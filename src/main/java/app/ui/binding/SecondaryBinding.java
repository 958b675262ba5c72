package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import f.b.a.forgotpassword.viewmodel.ConfirmationViewModel;

/**
 * Data-binding base whose only state is itemData. The generated subclass implements setItemData.
 */
public abstract class SecondaryBinding extends ViewDataBinding
{
    public ConfirmationViewModel itemData;

    public SecondaryBinding (Object dataBindingComponent, View rootView, int count,
                                ImageView logoImageView, TextView headerTextView,
                                TextView descriptionTextView)
    {
        super(dataBindingComponent, rootView, count);
    }

    public abstract void setItemData (@Nullable ConfirmationViewModel data);
}
