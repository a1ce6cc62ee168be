/*
 * Shows a scratch-card prize inside a container RelativeLayout and handles the points or rewards
 * it awards. A card is fetched by id and parsed from JSON into a ScratchCardObject;
 * setupScratchCard then fills the prize text and lays a scratchable bitmap over the wrapper once
 * it has been measured. Revealing at least 70% removes the overlay and rains confetti. The "got
 * it" button may add the prize to the stored points_balance, sends a claim request when online,
 * and hides the container. showPointsWin and showTextPrize show a prize directly without
 * scratching, and also end in confetti.
 */
package com.admin.elements;

import app.device.DeviceInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.ScratchCardObject;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScratchView;

public class ScratchCardHelper {

    public ScratchCardHelper(){

    }

    /**
     * Sends the getCustomerScratchCard request under code 639; the response reaches resultListener
     * asynchronously, not through a return value.
     */
    public static void fetchCustomerScratchCard(devTools.ResultListener resultListener, String cscardId){
        apiClass pt =
                new apiClass(639, resultListener, PaptapApplication.getAppContext());

        pt.execute(String.format("%s/api/%s.php?action=%s&cscard_id=%s",
                        AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "user_api", "getCustomerScratchCard",cscardId),
                BizDataManager.AppSettings.BizInfo.getBizId());
    }

    /**
     * Fields are read in a fixed order, and a missing or mistyped key stops at that field, leaving
     * the later fields unset on the returned object.
     */
    public static ScratchCardObject parseScratchCard(JSONObject data){
        ScratchCardObject scratchCardObject = new ScratchCardObject();
        try {
            scratchCardObject.setCardId(data.getInt("cscard_id"));
            scratchCardObject.setPrizeType(data.getString("prize_type"));
            scratchCardObject.setTitle(data.getString("title"));
            scratchCardObject.setText(data.getString("text"));
            scratchCardObject.setBackType(data.getString("back_type"));
            scratchCardObject.setBackData(data.getString("back_data"));
            scratchCardObject.setPrizeValue(data.getString("prize_value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return scratchCardObject;
    }

    /**
     * Same as setupScratchCard with addToBalance true, so claiming a points card also raises the
     * local balance.
     */
    public static void showScratchCard(final RelativeLayout container, final ScratchCardObject card){
        setupScratchCard(container,card,true);
    }

    public static void setupScratchCard(final RelativeLayout container, final ScratchCardObject card, boolean addToBalance){
        String prizeValue = "";
        // Points cards, and cards whose text is "consolation", get the localized points word after
        // the value and a hidden instruction line; a value of "50" shows as "50" plus that word.
        // Other prizes show the bare value with the instruction visible.
        if(card.getPrizeType().equals("points") || card.getText().equals("consolation")){
            prizeValue = PaptapApplication.getAppContext().getResources().getString(R.string.points);
            container.findViewById(R.id.prizeInstruction).setVisibility(View.INVISIBLE);
        }
        else{
            container.findViewById(R.id.prizeInstruction).setVisibility(View.VISIBLE);
        }
        ((TextView)container.findViewById(R.id.prizeText)).setText(String.format("%s %s", card.getPrizeValue(), prizeValue));
        ((TextView)container.findViewById(R.id.prizeInstruction)).setText(PaptapApplication.getAppContext().getResources().getString(R.string.scratch_card_instructions));

        container.findViewById(R.id.prizeGotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only points cards change the balance. The stored balance and the prize value
                // must both be integer text: a balance of "120" and a prize of "30" save "150".
                if(card.getPrizeType().equals("points") && addToBalance)
                    AppUtils.savePreference("points_balance",(Object) String.valueOf(Integer.parseInt(AppUtils.getPreference("points_balance"))+Integer.parseInt(card.getPrizeValue())));

                // The claim request is sent with no listener; offline it is skipped, and the
                // container still closes.
                if(AppUtils.isNetworkConnected(PaptapApplication.getAppContext())){
                    apiClass apiClass = new apiClass(PaptapApplication.getAppContext());
                    apiClass.execute(
                            String.format("%s/api/user_api.php?action=%s&cscard_id=%s",
                                    AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "claimScratchReward", card.getCardId()), null);
                }

                container.setVisibility(View.GONE);
            }
        });


        final LinearLayout wrapper = (LinearLayout)container.findViewById(R.id.scratchImageWrapper);
        // The bitmap needs the wrapper's measured size, so it is built in the first global layout
        // pass. The listener removes itself first so the card is built only once; a zero measured
        // width or height would make the bitmap scaling fail.
        wrapper.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        wrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int width = wrapper.getMeasuredWidth();
                        int height = wrapper.getMeasuredHeight();

                        Bitmap bitmap = createScratchBitmap(card, width, height);
                        final ScratchView scratchCard = new ScratchView(PaptapApplication.getAppContext(),bitmap);
                        scratchCard.setScaleType(ImageView.ScaleType.FIT_XY);

                        scratchCard.setRevealListener(new ScratchView.RevealListener() {
                            @Override
                            public void onRevealPercentChanged(ScratchView view, float percent) {

                                // The callback fires as scratching progresses; from 70% the card
                                // is fully revealed, the overlay is removed from the wrapper and
                                // confetti plays.
                                if(percent >= 0.7){
                                    scratchCard.reveal();
                                    ((LinearLayout)container.findViewById(R.id.scratchImageWrapper)).removeAllViews();
                                    showConfetti(container);
                                }
                            }

                            @Override
                            public void onRevealed(ScratchView view) {

                            }
                        });

                        scratchCard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        // The view's own image is a transparent drawable looked up by name, so
                        // only the scratch bitmap given in the constructor is visible before
                        // scratching.
                        scratchCard.setImageResource(
                                PaptapApplication.getAppContext().getResources().getIdentifier("icon_transparent","drawable", PaptapApplication.getAppContext().getPackageName())
                        );

                        ((LinearLayout)container.findViewById(R.id.scratchImageWrapper)).addView(scratchCard);
                    }
                }
        );


        container.setVisibility(View.VISIBLE);
        ImageView swipe = (ImageView) container.findViewById(R.id.scratch_hand);
        RelativeLayout.LayoutParams swipeLp = (RelativeLayout.LayoutParams) swipe.getLayoutParams();
        // The hand image is placed half a screen height down, with a negative right margin of half
        // the screen width.
        swipeLp.setMargins(0, DeviceInfo.screenHeight/2, ((DeviceInfo.screenWidth/2)*-1), 0);
        swipe.setLayoutParams(swipeLp);
        swipe.setVisibility(View.VISIBLE);
        // The hand moves from 30% to 20% of the parent width and from -10% to 0% of its height.
        // Each pass takes 1000 ms and three repeats in reverse give four passes, about four
        // seconds.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, .3f, Animation.RELATIVE_TO_PARENT, .2f,
                Animation.RELATIVE_TO_PARENT, -.1f, Animation.RELATIVE_TO_PARENT, .0f);
        animation.setDuration(1000);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        swipe.setAnimation(animation);

        swipe.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows a points prize and always adds its value to the stored balance.
     */
    public static void showPointsPrize(RelativeLayout container, int pointsValue, String points) {
        showPointsWin(container, pointsValue, true, points);
    }

    /**
     * With addToBalance the integer stored under points_balance grows by pointsValue: "120" plus
     * 30 saves "150". The hand is hidden because no scratching happens here.
     */
    public static void showPointsWin(final RelativeLayout container, int pointsValue, boolean addToBalance, String points) {
        if(addToBalance)
            AppUtils.savePreference("points_balance",(Object) String.valueOf(Integer.parseInt(AppUtils.getPreference("points_balance"))+pointsValue));

        container.findViewById(R.id.scratch_hand).setVisibility(View.GONE);

        container.setVisibility(View.VISIBLE);
        ((TextView)container.findViewById(R.id.prizeText)).setText(String.format("%s %s", pointsValue, PaptapApplication.getAppContext().getResources().getString(R.string.points)));
        ((TextView)container.findViewById(R.id.prizeInstruction)).setText(points);
        container.findViewById(R.id.prizeWon).setVisibility(View.VISIBLE);
        container.findViewById(R.id.prizeInstruction).setVisibility(View.VISIBLE);


        container.findViewById(R.id.prizeGotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.setVisibility(View.GONE);
            }
        });

        // The Handler is tied to the calling thread's looper, so this must run on a thread with
        // one, normally the UI thread; confetti starts 500 ms after the prize is shown.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showConfetti(container);
            }
        }, 500);
    }

    /**
     * Text prizes hide both the won label and the instruction, leaving only the prize text and the
     * button; no balance changes.
     */
    public static void showTextPrize(final RelativeLayout container, String prize) {
        container.findViewById(R.id.scratch_hand).setVisibility(View.GONE);

        container.setVisibility(View.VISIBLE);
        ((TextView)container.findViewById(R.id.prizeText)).setText(prize);
        container.findViewById(R.id.prizeWon).setVisibility(View.INVISIBLE);
        container.findViewById(R.id.prizeInstruction).setVisibility(View.INVISIBLE);

        container.findViewById(R.id.prizeGotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.setVisibility(View.GONE);
            }
        });

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showConfetti(container);
            }
        }, 500);
    }

    /**
     * Rains one burst of confetti over the given view, in the admin green, red, yellow and light
     * admin blue colors.
     */
    private static void showConfetti(ViewGroup view) {
        Context context = PaptapApplication.getAppContext();
        Resources resources = context.getResources();

        int[] colors = new int[]{
                resources.getColor(R.color.adminGreen),
                resources.getColor(R.color.red),
                resources.getColor(R.color.yellow),
                resources.getColor(R.color.adminBlueLight)
        };
        com.github.jinatonic.confetti.CommonConfetti.rainingConfetti(view, colors)
                .oneShot();
    }





    /**
     * Paints the card art into a new ARGB_8888 bitmap of the wrapper's size, adds the upper-cased
     * title, then masks everything with the scratch_card shape. Each layer drawable is stretched
     * to width by height without filtering.
     */
    private static Bitmap createScratchBitmap(ScratchCardObject card, int width, int height){

        Resources res = PaptapApplication.getAppContext().getResources();


        // Load the bitmap you want to scratch
        Paint paint = new Paint();
        Bitmap top = BitmapFactory.decodeResource(res, R.drawable.scratch_card);
        top = Bitmap.createScaledBitmap(top, width, height, false);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // A "color" card fills with the parsed back_data color, which Color.parseColor rejects
        // with an exception if unparsable, then adds waves, gradient and stars. Any other type
        // center-crops the card's user bitmap and darkens it with a black layer before the same
        // gradient and stars.
        if(card.getBackType().equals("color")){
            int color = Color.parseColor(card.getBackData());
            Paint background = new Paint();
            background.setColor(color);
            background.setStyle(Paint.Style.FILL);
            canvas.drawPaint(background);

            Bitmap waves = BitmapFactory.decodeResource(res, R.drawable.scratch_waves);
            waves = Bitmap.createScaledBitmap(waves, width, height, false);
            canvas.drawBitmap(waves, 0, 0, null);

            Bitmap gradient = BitmapFactory.decodeResource(res, R.drawable.scratch_gradient);
            gradient = Bitmap.createScaledBitmap(gradient, width, height, false);
            canvas.drawBitmap(gradient, 0, 0, null);

            Bitmap stars = BitmapFactory.decodeResource(res, R.drawable.scratch_stars);
            stars = Bitmap.createScaledBitmap(stars, width, height, false);
            canvas.drawBitmap(stars, 0, 0, null);
        }
        else{
            canvas.drawBitmap(AppUtils.centerCropBitmap(card.getUsersBitmap(), height, width), 0, 0, null);

            Bitmap black = BitmapFactory.decodeResource(res, R.drawable.scratch_black_layer);
            black = Bitmap.createScaledBitmap(black, width, height, false);
            canvas.drawBitmap(black, 0, 0, null);

            Bitmap gradient = BitmapFactory.decodeResource(res, R.drawable.scratch_gradient);
            gradient = Bitmap.createScaledBitmap(gradient, width, height, false);
            canvas.drawBitmap(gradient, 0, 0, null);

            Bitmap stars = BitmapFactory.decodeResource(res, R.drawable.scratch_stars);
            stars = Bitmap.createScaledBitmap(stars, width, height, false);
            canvas.drawBitmap(stars, 0, 0, null);
        }



        // save and restore keep the title offset from moving the mask drawn afterwards at 0,0.
        canvas.save();
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(70);
        textPaint.setAntiAlias(true);
        // The title wraps at 400 px and is centered within that width in 70 px white text. It
        // starts 50 px from the left and is centered vertically: with a height of 600 and a
        // two-line layout 160 tall, the offset is 600/2 - 80 = 220.
        StaticLayout staticLayout = new StaticLayout(card.getTitle().toUpperCase(), textPaint, 400, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
        canvas.translate(50, height/2-(staticLayout.getHeight()/2));
        staticLayout.draw(canvas);
        canvas.restore();

        paint.setAntiAlias(true);
        // DST_IN keeps the already drawn art only where the scratch_card image has alpha, scaled
        // by that alpha, so the result takes the card's outline and its transparent areas stay
        // clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(top, 0, 0, paint);
        paint.setXfermode(null);

        return result;
    }


}
