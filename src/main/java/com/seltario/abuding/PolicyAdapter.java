/*
 * Builds the consent dialog. The Builder only records a text and a listener for each of four
 * controls; create inflates the layout, sets the title and wires each control through Bind. create
 * does not show the dialog, the caller does. A control whose listener was never set, or was set to
 * null, still closes the dialog.
 */
package com.seltario.abuding;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The first-run dialog: a title, links to the two documents and two buttons. Every control
 * closes the dialog and then calls its listener with it.
 */
public class PolicyAdapter extends Dialog
{
    public PolicyAdapter(Context context)
    {
        super(context);
    }

    public static class Builder
    {
        private Context m_context;
        /**
         * Texts default to empty, so an unset control is shown blank rather than with any text
         * from the layout.
         */
        private String m_title = "";
        private String m_server_text = "";
        private String m_privacy_text = "";
        private String m_left_text = "";
        private String m_right_text = "";
        private DialogInterface.OnClickListener m_server_listener;
        private DialogInterface.OnClickListener m_privacy_listener;
        private DialogInterface.OnClickListener m_left_listener;
        private DialogInterface.OnClickListener m_right_listener;

        public Builder(Context context)
        {
            m_context = context;
        }

        public Builder setTitle(String title)
        {
            m_title = title;
            return this;
        }

        public Builder setServer(String text, DialogInterface.OnClickListener listener)
        {
            m_server_text = text;
            m_server_listener = listener;
            return this;
        }

        public Builder setPrivacy(String text, DialogInterface.OnClickListener listener)
        {
            m_privacy_text = text;
            m_privacy_listener = listener;
            return this;
        }

        public Builder setLeft(String text, DialogInterface.OnClickListener listener)
        {
            m_left_text = text;
            m_left_listener = listener;
            return this;
        }

        public Builder setRight(String text, DialogInterface.OnClickListener listener)
        {
            m_right_text = text;
            m_right_listener = listener;
            return this;
        }

        public PolicyAdapter create()
        {
            final PolicyAdapter dialog = new PolicyAdapter(m_context);
            // Android requires this before setContentView; requesting a window feature after
            // content is added throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_policy);
            ((TextView) dialog.findViewById(R.id.textview_policy_title)).setText(m_title);
            // Both document links pass BUTTON_NEUTRAL, so a listener shared by them cannot tell
            // them apart by its which argument; the left button passes BUTTON_NEGATIVE and the
            // right BUTTON_POSITIVE.
            Bind(dialog, R.id.textview_policy_server, m_server_text, m_server_listener, DialogInterface.BUTTON_NEUTRAL);
            Bind(dialog, R.id.textview_policy_privacy, m_privacy_text, m_privacy_listener, DialogInterface.BUTTON_NEUTRAL);
            Bind(dialog, R.id.button_policy_left, m_left_text, m_left_listener, DialogInterface.BUTTON_NEGATIVE);
            Bind(dialog, R.id.button_policy_right, m_right_text, m_right_listener, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }

        private void Bind(final PolicyAdapter dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which)
        {
            // The buttons are cast to TextView as well, which works because Button extends
            // TextView.
            TextView view = (TextView) dialog.findViewById(id);
            view.setText(text);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismissing first means the dialog is already closed when the listener runs,
                    // for example when it starts another screen; BlankActivityTest checks this.
                    dialog.dismiss();
                    if (listener != null)
                    {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
