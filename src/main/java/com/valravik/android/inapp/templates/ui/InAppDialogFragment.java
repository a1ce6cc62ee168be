/*
 * Shows a pageable dialog of in-app messages described by a list of Metadata. onCreate reads the
 * metadata list and optional styling from the arguments and sets up an image downloader whose
 * results are cached by page index. onCreateDialog inflates the layout, binds the views and wires
 * the next and previous arrows. onActivityCreated restores the page, sets the arrows and counter
 * and shows the current page. Each page fetches its Message through PyzeCore by mid and cid,
 * renders one of three templates with up to three buttons, and a button tap runs its action, posts
 * a "Reach out action taken" event and hands an InAppAction to PyzeCore. currentIndex is shared by
 * all of this: asynchronous message and image callbacks compare against it and drop results for
 * pages no longer shown.
 */
package com.valravik.android.inapp.templates.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valravik.android.InAppModels.InAppAction;
import com.valravik.android.PyzeCore;
import com.valravik.android.R;
import com.valravik.android.constants.Constants;
import com.valravik.android.inapp.PyzeInAppMessagesManager;
import com.valravik.android.inapp.dto.CustomMessage;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.Metadata;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.inapp.imagedownload.ImageCache;
import com.valravik.android.inapp.imagedownload.PyzeImageDownloader;
import com.valravik.android.inapp.templates.ui.view.MessageCountTextView;
import com.valravik.android.inapp.util.AsciiEncoder;
import com.valravik.android.payload.EventPayload;
import com.valravik.android.service.PyzeException;
import com.valravik.android.service.PyzeResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.PyzeLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppDialogFragment extends DialogFragment {

    private ImageView imageView;
    private TextView headerTextView;
    private TextView secondHeaderTextView;
    private TextView messageTextView;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private MessageCountTextView counterTextView;
    private ProgressBar imageProgressBar;
    private LinearLayout buttonContainer;
    private ScrollView scrollView;
    /**
     * Starts as an empty list so size checks work before onCreate replaces it with the list from
     * the arguments.
     */
    private ArrayList<Metadata> metadataList = new MetadataList();
    private CustomMessage customMessage;

    /**
     * Zero-based page index; the counter displays it plus one.
     */
    private int currentIndex = 0;
    /**
     * Keyed by the page index as a string rather than by URL, so each page's bitmap is downloaded
     * once per fragment instance.
     */
    private ImageCache imageCache;
    private PyzeImageDownloader imageDownloader;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment calls this after onCreate, so metadataList and customMessage are already
        // set when the arrow listeners are created.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View inAppDialog = inflater.inflate(R.layout.fragment_in_app_notification_layout, null);
        dialog.setContentView(inAppDialog);

        imageView = inAppDialog.findViewById(R.id.mainImage);
        headerTextView = inAppDialog.findViewById(R.id.headerTextview);
        secondHeaderTextView = inAppDialog.findViewById(R.id.headerTextview1);
        messageTextView = inAppDialog.findViewById(R.id.msgTextview);
        firstButton = inAppDialog.findViewById(R.id.firstButton);
        secondButton = inAppDialog.findViewById(R.id.secondButton);
        thirdButton = inAppDialog.findViewById(R.id.thirdButton);
        previousButton = inAppDialog.findViewById(R.id.btn_previous);
        nextButton = inAppDialog.findViewById(R.id.btn_next);

        // Tapping the area around the card cancels the dialog.
        inAppDialog.findViewById(R.id.in_app_outer_space).setOnClickListener(v -> getDialog().cancel());

        imageProgressBar = inAppDialog.findViewById(R.id.in_app_image_download_progress);
        // Tints the indeterminate spinner black via MULTIPLY so it stays visible on the canvas
        // colour.
        imageProgressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);

        counterTextView = inAppDialog.findViewById(R.id.counter_textview);
        buttonContainer = inAppDialog.findViewById(R.id.btn_container);
        scrollView = inAppDialog.findViewById(R.id.in_app_scroll_view);

        // The index is pre-incremented before showMessage so the fetch callback compares against
        // the new page; with three messages at index 1, a tap moves to index 2, the counter reads
        // 3 of 3 and the next arrow hides.
        nextButton.setOnClickListener(view -> {
            if ((currentIndex + 1) < metadataList.size()) {
                showMessage(++currentIndex);
                counterTextView.update(currentIndex + 1, metadataList.size());
                if (currentIndex == metadataList.size() - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                }
                previousButton.setVisibility(View.VISIBLE);
            }
        });
        // Mirror of the next arrow: stepping back to index 0 hides the previous arrow, and any
        // backward step re-shows next.
        previousButton.setOnClickListener(view -> {
            if ((currentIndex - 1) >= 0) {
                showMessage(--currentIndex);
                counterTextView.update(currentIndex + 1, metadataList.size());
                if (currentIndex == 0) {
                    previousButton.setVisibility(View.INVISIBLE);
                }
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Everything stays hidden until the first message has been fetched and rendered.
        hideAllViews();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply both keys in the fragment arguments; getArguments() is
        // dereferenced without a null check.
        metadataList = getArguments().getParcelableArrayList("metadataList");
        customMessage = (CustomMessage) getArguments().getSerializable("customMsg");

        imageCache = new ImageCache();
        // The downloader returns the page index passed to download(); every bitmap is cached, but
        // it is drawn only if that page is still current.
        imageDownloader = new PyzeImageDownloader(new PyzeImageDownloader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, int index) {
                imageCache.put(String.valueOf(index), bitmap);
                if (index == currentIndex) {
                    imageView.setImageBitmap(bitmap);
                    imageProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(PyzeImageDownloader.ImageError error) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the page after recreation. The previous arrow below follows the restored index.
        if (savedInstanceState != null) {
            // Reads the key written in onSaveInstanceState.
            currentIndex = savedInstanceState.getInt("index");
        }

        //set theme color of navigation
        applyNavigationColor();

        // With 0 or 1 messages there is nothing to page, so both arrows are hidden. Otherwise
        // the previous arrow shows only when the current page has one before it.
        if (metadataList.size() < 2) {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(currentIndex > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        // set the counter and show the current message
        counterTextView.update(currentIndex + 1, metadataList.size());
        // Runs after the views exist, since onCreateDialog is called before onActivityCreated.
        showMessage(currentIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dim the surroundings and make the window background transparent.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the activity behind the dialog to 70 percent.
        params.dimAmount = 0.70f;
        window.setAttributes(params);
        // A transparent window background leaves only the inflated layout's own backgrounds
        // visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * Only runs when styling was passed; an unparseable colour falls back to white for the counter
     * and both arrows.
     */
    private void applyNavigationColor() {
        int color;
        if (customMessage != null) {
            color = parseColor(customMessage.navigationBarColor, Color.WHITE);
            counterTextView.setTextColor(color);
            nextButton.setColorFilter(color);
            previousButton.setColorFilter(color);
        }
    }

    /**
     * position is captured by the callback, so a reply that arrives after the user has paged away
     * no longer matches currentIndex. An empty list shows nothing.
     */
    private void showMessage(int position) {
        if (!metadataList.isEmpty()) {
            // The message is fetched asynchronously. A reply for a page that is no longer current
            // is ignored.
            loadMessage(metadataList.get(position), new MessageListener() {
                @Override
                public void onMessage(Message message) {
                    if (position == currentIndex) {
                        renderMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Assumes message.templateData and its buttons list are set, which fetchMessages guarantees
     * only when the templateData string is non-empty and contains "buttons".
     */
    private void renderMessage(Message message) {
        // Resets the previous page's visibility first, so only this template's views remain shown.
        hideAllViews();
        // p_temp_0 shows image and first header, p_temp_1 shows image and second header, p_temp_2
        // shows header only; an unknown id shows just the body and buttons.
        switch (message.templateId) {
            case "p_temp_0":
                imageView.setVisibility(View.VISIBLE);
                headerTextView.setVisibility(View.VISIBLE);

                headerTextView.setText(message.title);
                headerTextView.setTextColor(parseColor(message.templateData.titleColor, Color.BLACK));
                loadImage(message.templateData.imageUrl);

                break;
            case "p_temp_1":
                imageView.setVisibility(View.VISIBLE);
                secondHeaderTextView.setVisibility(View.VISIBLE);

                secondHeaderTextView.setText(message.title);
                secondHeaderTextView.setTextColor(parseColor(message.templateData.titleColor, Color.BLACK));
                loadImage(message.templateData.imageUrl);
                break;
            case "p_temp_2":
                headerTextView.setVisibility(View.VISIBLE);
                headerTextView.setText(message.title);
                headerTextView.setTextColor(parseColor(message.templateData.titleColor, Color.BLACK));
                break;
        }
        messageTextView.setText(message.body);
        messageTextView.setTextColor(parseColor(message.templateData.msgColor, Color.BLACK));
        ((GradientDrawable) scrollView.getBackground()).setColor(parseColor(message.templateData.canvasBackgroundColor, Color.WHITE));
        buttonContainer.setBackgroundColor(parseColor(message.templateData.canvasBackgroundColor, Color.WHITE));

        // Cases fall through deliberately: size 3 configures the third, second and first buttons,
        // size 2 the second and first, size 1 the first. Zero or more than three buttons shows
        // none.
        switch (message.templateData.buttons.size()) {
            case 3:
                thirdButton.setVisibility(View.VISIBLE);
                thirdButton.setText(message.templateData.buttons.get(2).title);
                thirdButton.setTextColor(parseColor(message.templateData.buttons.get(2).titleColor, Color.WHITE));
                ((GradientDrawable) thirdButton.getBackground()).setColor(parseColor(message.templateData.buttons.get(2).backgroundColor, Color.CYAN));

                thirdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Button numbers passed on are one-based; handleButtonAction subtracts one
                        // to find the same button in the list.
                        handleButtonAction(3, message.templateData.buttons.get(2).action, message);
                    }
                });
            case 2:
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(message.templateData.buttons.get(1).title);
                secondButton.setTextColor(parseColor(message.templateData.buttons.get(1).titleColor, Color.WHITE));
                ((GradientDrawable) secondButton.getBackground()).setColor(parseColor(message.templateData.buttons.get(1).backgroundColor, Color.CYAN));

                secondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonAction(2, message.templateData.buttons.get(1).action, message);
                    }
                });
            case 1:
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(message.templateData.buttons.get(0).title);
                firstButton.setTextColor(parseColor(message.templateData.buttons.get(0).titleColor, Color.WHITE));
                ((GradientDrawable) firstButton.getBackground()).setColor(parseColor(message.templateData.buttons.get(0).backgroundColor, Color.CYAN));

                firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonAction(1, message.templateData.buttons.get(0).action, message);
                    }
                });
                break;
        }

    }

    /**
     * Hide all views
     */
    private void hideAllViews() {
        // Body text and the button container are left alone because every template uses them.
        headerTextView.setVisibility(View.GONE);

        secondHeaderTextView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        firstButton.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
        thirdButton.setVisibility(View.GONE);
        imageProgressBar.setVisibility(View.GONE);
    }

    /**
     * The listener fires only while the host activity exists and is not finishing. On
     * PyzeException it never fires, so the page stays hidden.
     */
    private void loadMessage(Metadata data, final MessageListener listener) {
        try {
            PyzeCore.fetchInAppMessagesByTag(data.mid, data.cid, new PyzeInAppMessagesManager.MessageCallback() {
                @Override
                public void onMessage(Message message) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        listener.onMessage(message);
                    }
                }
            });
        } catch (PyzeException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Uses currentIndex rather than a parameter, which matches the rendered page because
     * renderMessage runs only for the current index. A cache hit draws at once. A miss clears the
     * old bitmap, shows the spinner and starts a download tagged with the index.
     */
    private void loadImage(String url) {
        if (imageCache.get(String.valueOf(currentIndex)) != null) {
            imageProgressBar.setVisibility(View.GONE);
            imageView.setImageBitmap(imageCache.get(String.valueOf(currentIndex)));
        } else {
            imageProgressBar.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(null);
            imageDownloader.download(url, false, currentIndex);
        }
    }

    /**
     * The action is classified in order: "unique-id" first, then "wh=true", otherwise a deeplink.
     * Only the deeplink branch can set success and add the "deeplink" attribute; the other two
     * branches leave handled false.
     */
    private void handleButtonAction(int buttonIndex, String action, Message message) {
        String cid = message.metadata.cid;
        String mid = message.metadata.mid;
        String actionUrl = action;
        boolean success = false;
        final Context context = PyzeCore.getContext();
        try {

            final JSONObject attributes = new JSONObject();
            attributes.put("cid", cid);
            attributes.put("mid", mid);
            attributes.put("btnId", Integer.toString(buttonIndex));
            // buttonIndex is one-based, so button 3 reads list entry 2.
            attributes.put("btnName", message.templateData.buttons.get(buttonIndex - 1).title);
            attributes.put("action", "cta");
            if (!TextUtils.isEmpty(action)) {
                if (action.contains("unique-id")) {
                    /* Special case. Keep only the part after the last '/' */
                    actionUrl = action.substring(action.lastIndexOf('/') + 1);
                } else if (action.contains("wh=true")) {
                    /* Special case. Strip the trailing wh query parameter and let the manager open the rest. */
                    actionUrl = action.substring(0, action.length() - 8);
                    PyzeInAppMessagesManager.getInstance().openUrl(getActivity(), actionUrl);
                } else {
                    boolean handled = AsciiEncoder.openDeeplink(getActivity(), action);
                    Constants.DeeplinkStatus status;
                    if (handled) {
                        status = Constants.DeeplinkStatus.PyzeDeepLinkCallSuccessfull;
                    } else {
                        status = Constants.DeeplinkStatus.PyzeDeepLinkCallFailed;
                    }
                    // Stores the enum's ordinal as a string, so the sent value depends on
                    // DeeplinkStatus declaration order.
                    attributes.put("deeplink", String.valueOf(status.ordinal()));
                    success = handled;
                }
            }

            // The event is posted for every action type, after any URL or deeplink has already
            // been opened.
            final JSONObject eventJson = EventPayload.getInstance(context, "event").toJson(context);
            eventJson.put("event", "Reach out action taken");
            eventJson.put("attributes", attributes);
            // Copies actionUrl into a final local so the anonymous callback can capture it.
            final String loggedAction = actionUrl;
            PyzePost.post(PyzeCore.getContext(), "n", eventJson, new PyzePost.PostCallback() {
                @Override
                public void onResponse(PyzeResponse response) {
                    if (response == null || response.hasError()) {
                        PyzeLog.error("Some problem occured. Please follow the setup instructions.");
                        return;
                    }
                    // Records the send time under the same key sendDisplayedEvent uses.
                    PyzeCore.getPrefs(PyzeCore.getContext()).edit().putLong("n-msSince1970", System.currentTimeMillis()).apply();
                    if (response.getStatusCode() > 0) {
                        PyzeLog.debug("In app acknowledge success for action: " + loggedAction + " status code:" + response.getStatusCode());
                    }
                }
            }, false);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Built even when the event JSON failed; action carries the transformed actionUrl, not the
        // raw button action.
        InAppAction inAppAction = new InAppAction();
        inAppAction.messageId = mid;
        inAppAction.campaignId = cid;
        inAppAction.buttonIndex = buttonIndex;
        inAppAction.title = message.title;
        inAppAction.action = actionUrl;
        inAppAction.handled = success;

        // hand the action over to the core.
        PyzeCore.setInAppListener(inAppAction);
    }

    /**
     * Returns defaultColor when the string isn't a colour Color.parseColor accepts, such as "#RRGGBB",
     * "#AARRGGBB" or a colour name. A null string is not caught here.
     */
    private int parseColor(String color, int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            PyzeLog.error("Invalid color passed, assigning default color");
        }
        return defaultColor;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "index", which onActivityCreated reads back to reopen the same page after
        // recreation.
        outState.putInt("index", currentIndex);
    }

    /**
     * Used by showMessage and loadMessage to deliver a fetched message back to the fragment.
     */
    public interface MessageListener {
        void onMessage(Message message);
    }

    public interface ActionListener {
        void onAction(InAppAction action);
    }
}
