/*
 * Builds the account screen and routes its taps to the other account pages. It shows the stored
 * user name or a fallback label, tints the pencil circle with the market's accent color, and loads
 * the profile photo and three feature icons. Each tap starts MarketSimple with a bundle holding
 * the market object, a fragment name and a title, always with request code 11. Favorites and
 * notifications first need a network connection. A returned result code of 11 makes the fragment
 * re-read the name and photo from preferences. The host activity must be a MarketActivity, because
 * every path casts to it.
 */
package com.elroZo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;

public class AccountFragment extends LoadingStatusFragment implements View.OnClickListener {


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootView is the field that loadProfileImage and onActivityResult later search, so it
        // must be set before either one runs.
        rootView = inflater.inflate(R.layout.market_account_frame, container, false);

        // An empty stored name falls back to a string resource, so a user with no saved name still
        // sees a label.
        String userName = (AppUtils.getPreference("usr_name", getContext()).isEmpty()) ? getResources().getString(R.string.menu_label_233) : AppUtils.getPreference("usr_name", getContext());
        ((TextView) rootView.findViewById(R.id.textLabel)).setText(userName);

        LinearLayout pencilCircle = (LinearLayout) rootView.findViewById(R.id.pencilColor);
        // The layout may have no pencilColor view. This check and the one before the click
        // listener both guard against that.
        if (pencilCircle != null) {
            GradientDrawable bgShape = (GradientDrawable) pencilCircle.getBackground();
            // The background must be a GradientDrawable. Color.parseColor throws
            // IllegalArgumentException if the accent string is not a color such as "#RRGGBB".
            bgShape.setColor(Color.parseColor(((MarketActivity) getActivity()).marketObject.getAccentColor()));
        }


        loadProfileImage();

        ImageView favoritesIconImageView = (ImageView) rootView.findViewById(R.id.favoritesIcon);
        ImageView pushIconImageView = (ImageView) rootView.findViewById(R.id.pushIcon);
        ImageView settingsIconImageView = (ImageView) rootView.findViewById(R.id.settingsicon);

        Picasso.with(getContext()).load(String.format("file:///android_asset/%s", String.format("%sic_favorites.png", "graphics/features/"))).resize(50, 50).into(favoritesIconImageView);
        Picasso.with(getContext()).load(String.format("file:///android_asset/%s", String.format("%sic_bell.png", "graphics/features/"))).resize(50, 50).into(pushIconImageView);
        Picasso.with(getContext()).load(String.format("file:///android_asset/%s", String.format("%sic_settings.png", "graphics/features/"))).resize(50, 50).into(settingsIconImageView);

        if (pencilCircle != null) {
            pencilCircle.setOnClickListener(this);
        }
        rootView.findViewById(R.id.btnFavorites).setOnClickListener(this);
        rootView.findViewById(R.id.btnNotifications).setOnClickListener(this);
        rootView.findViewById(R.id.btnSettings).setOnClickListener(this);

        return rootView;
    }


    /**
     * When the usr_image preference is empty, the ImageView is left as it is. Otherwise the stored
     * string is loaded as a URI and resized to 200x200.
     */
    private void loadProfileImage() {
        if (!AppUtils.getPreference("usr_image", getActivity()).isEmpty()) {
            ImageView userImageView = (ImageView) rootView.findViewById(R.id.imgBox);
            Picasso.with(getContext()).load(AppUtils.getPreference("usr_image", getActivity())).resize(200, 200).into(userImageView);
        }
    }

    /**
     * All four open methods build the same bundle shape and differ only in the fragment name and
     * the label resource.
     */
    private void openProfileEditor() {
        Bundle params = new Bundle();
        params.putSerializable("market_data", ((MarketActivity) getActivity()).marketObject);
        params.putString("fragment", "Profile_Fragment");
        params.putString("label", getString(R.string.editprofile));
        Intent intent = new Intent(getContext(), MarketSimple.class);
        intent.putExtras(params);
        // Starting from the fragment rather than the activity sends the result back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, 11);
    }

    private void openSettings() {
        Bundle params = new Bundle();
        params.putSerializable("market_data", ((MarketActivity) getActivity()).marketObject);
        params.putString("fragment", "Settings_Fragment");
        params.putString("label", getString(R.string.menu_label_5));
        Intent intent = new Intent(getContext(), MarketSimple.class);
        intent.putExtras(params);
        startActivityForResult(intent, 11);
    }

    private void openNotifications() {
        Bundle params = new Bundle();
        params.putSerializable("market_data", ((MarketActivity) getActivity()).marketObject);
        params.putString("fragment", "Notifications_Fragment");
        params.putString("label", getString(R.string.menu_label_274));
        Intent intent = new Intent(getContext(), MarketSimple.class);
        intent.putExtras(params);
        startActivityForResult(intent, 11);
    }

    private void openFavorites() {
        Bundle params = new Bundle();
        params.putSerializable("market_data", ((MarketActivity) getActivity()).marketObject);
        params.putString("fragment", "Favorites_Fragment");
        params.putString("label", getString(R.string.favoriteapps));
        Intent intent = new Intent(getContext(), MarketSimple.class);
        intent.putExtras(params);
        startActivityForResult(intent, 11);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * The checks are separate ifs, but a view has a single id, so each tap runs at most one
     * branch.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pencilColor) {
            openProfileEditor();
        }

        if (view.getId() == R.id.btnSettings) {
            openSettings();
        }

        if (view.getId() == R.id.btnNotifications) {
            // Only notifications and favorites check the network. The profile editor and settings
            // open offline.
            if (AppUtils.isNetworkConnected(getActivity())) {
                openNotifications();
            } else {
                showNoInternet(false);
            }
        }

        if (view.getId() == R.id.btnFavorites) {
            if (AppUtils.isNetworkConnected(getActivity())) {
                openFavorites();
            } else {
                showNoInternet(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on the result code, not the request code, so a result of 11 from any of the
        // four screens refreshes the screen. Here the name is set without the fallback label, so
        // an empty name shows as empty text.
        if (resultCode == 11) {
            ((TextView) rootView.findViewById(R.id.textLabel)).setText(AppUtils.getPreference("usr_name", getContext()));
            loadProfileImage();
        }
    }
}
