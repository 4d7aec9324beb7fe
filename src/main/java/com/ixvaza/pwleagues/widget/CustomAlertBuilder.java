/*
 * Extends the platform alert dialog builder so the title, icon and message go into custom inflated
 * layouts instead of the default dialog chrome. Each constructor inflates a title layout, keeps
 * its text and icon views, and installs it as the custom title; setTitle and setIcon then write
 * straight into those views. The message view is inflated lazily on the first setMessage call and
 * installed as the dialog's content view. createCompatibleInstance picks how the theme is applied
 * based on the platform version.
 */
package com.ixvaza.pwleagues.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvaza.spainleague.R;

public class CustomAlertBuilder extends AlertDialog.Builder {

    private TextView  title   = null;
    private TextView  message = null;
    private ImageView icon    = null;

    public CustomAlertBuilder(Context context) {
        super(context);
        init(context);
    }

    public CustomAlertBuilder(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Before Honeycomb the builder has no theme constructor, so the theme is applied by wrapping
     * the context instead; init then inflates the title with that themed context.
     */
    public static CustomAlertBuilder createCompatibleInstance(Context context, int theme) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            final Context compatibleContext = new ContextThemeWrapper(context, theme);
            return new CustomAlertBuilder(compatibleContext);
        }
        return new CustomAlertBuilder(context, theme);
    }

    private void init(Context context) {
        // Must run in every constructor before any setTitle or setIcon call, since those
        // dereference title and icon without null checks.
        final View custom = View.inflate(context, R.layout.dialog_title, null);
        title = (TextView) custom.findViewById(R.id.alertTitle);
        icon = (ImageView) custom.findViewById(R.id.icon);
        setCustomTitle(custom);

    }

    @Override
    public CustomAlertBuilder setTitle(int resId) {
        title.setText(resId);
        return this;
    }



    @Override
    public CustomAlertBuilder setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    @Override
    public CustomAlertBuilder setMessage(int resId) {
        if (message == null) {
            inflateMessage();
        }
        message.setText(resId);
        return this;
    }

    @Override
    public CustomAlertBuilder setMessage(CharSequence text) {
        if (message == null) {
            inflateMessage();
        }
        message.setText(text);
        return this;
    }

    @Override
    public CustomAlertBuilder setIcon(int resId) {
        // Every icon setter forces the view visible, so the icon shows only once one has been set
        // and nothing here hides it again.
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(resId);
        return this;
    }

    @Override
    public CustomAlertBuilder setIcon(Drawable icon) {
        // Qualified with the class name because the parameter named icon shadows the field.
        CustomAlertBuilder.this.icon.setVisibility(View.VISIBLE);
        CustomAlertBuilder.this.icon.setImageDrawable(icon);
        return this;
    }

    private void inflateMessage() {
        // Borrows the title view's context so the message inflates with the same, possibly
        // theme-wrapped, context as the title.
        final Context context = title.getContext();
        final View view = View.inflate(context, R.layout.dialog_message, null);
        message = (TextView) view.findViewById(R.id.message);
        // Installs the message as the dialog body; a later setView call from outside would replace
        // it.
        setView(view);
    }

}
