/*
 * Abstract data-binding base for an icon-and-label row bound to a ForgotPasswordState.
 * ItemRowBindingImpl supplies setItemData and the binding logic.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalsarel.cyrador.forgotpassword.state.ForgotPasswordState;

public abstract class ItemRowBinding extends ViewDataBinding
{
    public final ImageView icon;
    public final TextView label;

    /**
     * Public, so a direct write skips the dirty bit and rebind that ItemRowBindingImpl.setItemData
     * performs.
     */
    public ForgotPasswordState itemData;

    public ItemRowBinding(Object dataBindingComponent, View rootView, int count,
                             ImageView iconView, TextView labelView)
    {
        super(dataBindingComponent, rootView, count);
        this.icon = iconView;
        this.label = labelView;
    }

    public abstract void setItemData(@Nullable ForgotPasswordState data);
}
