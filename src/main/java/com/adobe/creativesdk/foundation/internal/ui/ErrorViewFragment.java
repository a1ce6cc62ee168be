/*
 * Fragment that inflates an error layout and later writes a message into its text view. showError
 * does nothing until onCreateView has recorded the parent container.
 */
package com.adobe.creativesdk.foundation.internal.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.R;

public class ErrorViewFragment extends Fragment {

    ViewGroup container = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View errorView = inflater.inflate(R.layout.adobe_csdk_common_errorview, container, false);
        this.container = container;
        return errorView;
    }

    public void showError(String errorMessage) {
        if (this.container != null) {
            // Searches the parent container rather than the inflated view, so the message view is
            // found only once the inflated layout has been attached to it.
            TextView errorView = (TextView) this.container.findViewById(R.id.adobe_csdk_common_view_error_message);
            // A null errorMessage throws here.
            errorView.setText(errorMessage.toCharArray(), 0, errorMessage.length());
        }
    }

}
