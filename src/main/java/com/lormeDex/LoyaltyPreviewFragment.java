/*
 * Shows an admin editor for one loyalty program, split into three tabs: details, stamps and
 * rewards. The program object and the service and product lists used for picking arrive in the
 * fragment arguments. The details and stamps tabs are filled at creation, while the rewards tab is
 * rebuilt each time it is selected. A shared hasChanges flag is set by input watchers, radio
 * listeners and popup confirmations, and it makes the tab strip ask before leaving unsaved edits.
 * One save button validates and submits the current tab's section: details through the base form,
 * stamps and rewards as JSON through LoyaltyRewardsManager. The two onResult callbacks copy the
 * submitted values back into the program object once the server answers with code 1.
 */
package com.lormeDex;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.meldeto.AttributeAdapter;
import com.meldeto.ProductAdapter2;
import com.meldeto.ServiceAdapter;
import com.admin.elements.BizDataHelper;
import com.admin.elements.LoyaltyRewardsManager;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTField;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTProductObject;
import com.biz.dataManagement.PTService;
import com.biz.dataManagement.ValueObject;
import com.global.ScrollListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import devTools.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;
import ui.objects.TextViewOpenSansRegular;

/**
 * Acts as the click listener for the save button and the four change links, as the result listener
 * for LoyaltyRewardsManager saves, and as the scroll listener for the three tab scroll views.
 */
public class LoyaltyPreviewFragment extends BaseFormFragment implements View.OnClickListener , LoyaltyRewardsManager.LoyaltyResultListener , ScrollListener {

    LinearLayout rewardProductList , radioBoxesWrapper ,  radioBoxesLabelWrapper ;
    RelativeLayout  otherWrapper , otherWrapperRewards , selectorSwitcher ;
    TextView changeProductStamp , changeServiceStamp , numberOfRewardsLabel , changeProductReward ,  changeServiceReward  , percentLabel ;
    EditText stampsCount  , rewardsCount , otherRewardInput , otherStampInput;
    SwitchCompat isActive;
    ArrayList<PTService> services ;
    ArrayList<PTProductObject> products ;
    TabWidget tabWidget ;
    RecyclerView recyclerView ;
    PTLoyaltyObject loyalty ;
    TabHost tabHost;
    /**
     * Dirty flag for the visible section. Text watchers, radio selections and popup OK buttons set
     * it, and submit paths and the rewards rebuild clear it. The tab strip's touch handler reads
     * it to decide whether to confirm before switching tabs.
     */
    boolean hasChanges ;
    /**
     * Values from the most recent stamps or rewards submit. They are kept so that onResult can
     * write them into loyalty only after the server reports success.
     */
    String stampNumber , rewardNumber , stampType ,stampEntry ,stampLabels ,rewardType ,rewardEntry ,rewardLabels;
    RadioButton radioProduct , radioService  , radioOther , radioProductRewards , radioServiceRewards , radioOtherRewards;

    LinearLayout serviceList , productList , popupList , serviceListRewards;
    AttributeAdapter attributeAdapter = null;
    /**
     * Index of the selected tab: 0 is details, 1 is stamps and 2 is rewards. onClick reads it to
     * choose which section to validate and submit.
     */
    int currentTab = 0;
    private String lastValue = "";
    boolean isLoaded = false;
    int pageNumber = 1;
    ServiceAdapter serviceAdapter = null;
    ProductAdapter2 productAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.admin_preview_loyalty_fragment, container, false);

        // createTabIndicator inflates each tab against container, so container is stored before
        // any tab is built.
        super.container = container ;
        super.onCreateView( inflater, container, savedInstanceState);
        Bundle b = getArguments();

        // The arguments must hold reward_data, because loyalty is read without a null check
        // throughout. The services and products lists are the same objects that the popups later
        // flag and read back.
        loyalty = (PTLoyaltyObject) b.getSerializable("reward_data");
        services = (ArrayList<PTService>)  b.getSerializable("serviec_data");
        products = (ArrayList<PTProductObject>)  b.getSerializable("product_data");

        ((MyApp)getActivity()).configureToolbar(false , true );
        ((MyApp)getActivity()).setToolbarTitle(b.getString("title"));
        applySpaceHeight();
        ((MyApp) getActivity()).actionMenuItem.setVisible(false);
        ((MyApp)getActivity()).updateToolbar();
        tabWidget=rootView.findViewById(android.R.id.tabs) ;

        tabHost=(TabHost) rootView.findViewById(R.id.tabHost);

        // A TabHost found by id must have setup called before tabs are added to it.
        tabHost.setup();

        TabHost.TabSpec details = tabHost.newTabSpec("details");
        details.setContent(R.id.tabDetails);

        details.setIndicator(createTabIndicator(getResources().getString(R.string.menu_label_397)));

        tabHost.addTab(details);



        TabHost.TabSpec stamps = tabHost.newTabSpec("stamps");
        stamps.setContent(R.id.tabStamps);
        stamps.setIndicator(createTabIndicator(getResources().getString(R.string.stamps)));
        tabHost.addTab(stamps);


        TabHost.TabSpec rewards = tabHost.newTabSpec("rewards");
        rewards.setContent(R.id.tabRewards);
        rewards.setIndicator(createTabIndicator(getResources().getString(R.string.rewards)));
        tabHost.addTab(rewards);


        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Runs only when the tab actually changes, whether from a tap, from the confirm
                // dialog or from the move to stamps after a first details save. The rewards tab is
                // rebuilt on every visit so that it reflects a program type that may just have
                // been saved on the details tab.
                currentTab = tabHost.getCurrentTab();
                saving = false;
                updateTabStyles();

                if (currentTab == 2)
                    setupRewardSection();

                if (currentTab != 0) {
                    fadeOutShade();
                }

            }
        });

        // Asks for confirmation before leaving a tab with unsaved changes
        for (int i = 0 ; i < tabWidget.getTabCount() ; i ++){
            // The tag records the tab's index, so the shared touch handler knows which tab was
            // tapped.
            tabWidget.getChildAt(i).setTag(i);
            tabWidget.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getAction();
                    int tabpos =(int) view.getTag();

                    if(action == MotionEvent.ACTION_UP)   {

                        // On the details tab, edits are found by comparing each form field with
                        // the loyalty values rather than through watchers. Dates are compared in
                        // the local display form that AppUtils.toLocalDate builds from the stored
                        // date plus a midnight time.
                        if(currentTab == 0   ) {


                            if (!((PTComboElement) ((Spinner) rootView.findViewWithTag("md_program_type")).getItemAtPosition(((Spinner) rootView.findViewWithTag("md_program_type")).getSelectedItemPosition())).getValue().equals(loyalty.getProgramType()) ||
                                    ! ((EditText) rootView.findViewWithTag("md_head")).getText().toString().equals(loyalty.getHeader()) ||
                                    ! ((EditText) rootView.findViewWithTag("md_desc")).getText().toString().equals(loyalty.getDescription()) ||
                                    ! ((EditText) rootView.findViewWithTag("md_disclaimer")).getText().toString().equals(loyalty.getDisclaimer()) ||
                                    ! ((TextView) rootView.findViewWithTag("1_valid_field")).getText().toString().equals(AppUtils.toLocalDate(String.format("%s 00:00:00",loyalty.getValidFrom()))) ||
                                    ! ((TextView) rootView.findViewWithTag("2_valid_field")).getText().toString().equals(AppUtils.toLocalDate(String.format("%s 00:00:00",loyalty.getValidTo())))
                                    ) {

                                // A difference only raises the flag; matching values leave an
                                // earlier true in place.
                                hasChanges = true;
                            }




                        }

                        // Only an up event on a different tab while edits are pending is
                        // intercepted. Returning true consumes the touch so the tab does not
                        // switch. The Yes button switches in code, and No leaves the user on the
                        // current tab with the edits kept. Every other touch returns false and is
                        // handled normally.
                        if(hasChanges && tabpos != currentTab ) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getActivity().getResources().getString(R.string.save_confirmation   ))
                                    .setMessage(getActivity().getResources().getString(R.string.continue_without_save))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            tabHost.setCurrentTab(tabpos);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null).show();
                            return true;
                        }
                        else
                            return false;
                    }
                    else
                        return false;
                }
            });
        }


        tabHost.setCurrentTab(currentTab);

        // Setting the tab that is already current does not fire the change listener, so the styles
        // are applied directly here.
        updateTabStyles();




        ((ScrollViewExt) rootView.findViewById(R.id.detailsScroll)).setScrollViewListener(LoyaltyPreviewFragment.this);
        ((ScrollViewExt) rootView.findViewById(R.id.stampsScroll)).setScrollViewListener(LoyaltyPreviewFragment.this);
        ((ScrollViewExt) rootView.findViewById(R.id.rewardScroll)).setScrollViewListener(LoyaltyPreviewFragment.this);
        ((MyApp)  getActivity()).dataChanged = false;
        // Also builds the details and stamps sections. The rewards section waits until its tab is
        // opened.
        setupSaveButton();
        // Filling the stamp count and checking the saved stamp radio during setup fire the
        // watchers and listeners that set the flag. Clearing it afterwards makes the loaded values
        // count as unchanged.
        hasChanges = false ;
        ((MyApp) getActivity()).showProgress(false);

        return  rootView ;
    }

    /**
     * Resets every tab to dimmed black text with a transparent underline, then highlights the
     * current tab's text and underline in dark blue. Each tab view must contain textView and
     * indicator children, which the layout inflated by createTabIndicator supplies.
     */
    private void updateTabStyles() {

        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.textView);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            tv.setAlpha(0.4f);
            LinearLayout indicator = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.indicator);
            indicator.setBackgroundColor(Color.TRANSPARENT);
        }
        TextView tv =  tabHost.getCurrentTabView().findViewById(R.id.textView);
        tv.setAlpha(1f);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        tabHost.getCurrentTabView().findViewById(R.id.indicator).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
    }

    private View createTabIndicator(String tabTitle){
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout_no_img, container , false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabIndicator.getLayoutParams();
        // The three tabs share the screen width equally. Integer division drops any remainder: a
        // width of 1080 px gives 360 per tab, and so does 1081.
        params.width = DeviceInfo.screenWidth / 3;

        TextView tv = (TextView) tabIndicator.findViewById(R.id.textView);

        tv.setTypeface(openSansSemiboldFont);
        tv.setText(tabTitle);

        return tabIndicator;
    }

    private void setupSaveButton() {
        LinearLayout saveForm = (LinearLayout) rootView.findViewById(R.id.btn_save_form);
        saveForm.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        // The fragment's onClick performs the save for whichever tab is current.
        saveForm.setOnClickListener(this);

        saveForm.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On release, a button without focus gets an explicit performClick. Returning
                // false lets the view's normal touch handling continue.
                if(event.getAction() == MotionEvent.ACTION_UP && ! v.hasFocus() ) {
                    v.performClick();
                }


                return false;
            }
        });

        // Both sections need rootView and the tab host in place. The rewards section is built
        // later by the tab change listener.
        setupDetailsForm();
        setupStampSection();
    }

    private void setupDetailsForm() {
        // formAction selects the branch in onResult(int, String) that handles the details save
        // reply. saveAction is set alongside it for the base form's submit.
        formAction = "loyaltyDetails" ;
        saveAction = "setLoyaltyDetails" ;

        LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.tabHomeContent); ;
        populateFields(loyalty , parent);

        // A card id of "0" marks a program not yet created. The button then reads Next, and the
        // stamps and rewards tabs stay disabled until the details save returns a real id; onResult
        // then enables them and moves to stamps.
        if(loyalty.getCardId().equals("0") ) {
            ((TextView) rootView.findViewById(R.id.saveText)).setText(getResources().getString(R.string.next));
            tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
            tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
        }

    }

    private void setupStampSection() {

        radioProduct =(RadioButton) rootView.findViewById(R.id.radioProduct);

        // Button tints need API 21, so older devices keep the default radio color. The color comes
        // from the appManagerColor preference, and Color.parseColor throws if that string is not a
        // valid color.
        if (android.os.Build.VERSION.SDK_INT >= 21)
            radioProduct.setButtonTintList(ColorStateList.valueOf(Color.parseColor(AppUtils.getPreference("appManagerColor"))));


        // Checking a radio marks the section changed and shows that type's panel through
        // selectStampType. Unchecking does nothing, because selectStampType unchecks the other
        // radios itself.
        radioProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    hasChanges = true ;
                    selectStampType("product");
                }
            }
        });
        radioService =(RadioButton) rootView.findViewById(R.id.radioService);

        if (android.os.Build.VERSION.SDK_INT >= 21)
            radioService.setButtonTintList(ColorStateList.valueOf(Color.parseColor(AppUtils.getPreference("appManagerColor"))));

        radioService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    hasChanges = true ;
                    selectStampType("service");
                }
            }
        });
        radioOther=(RadioButton) rootView.findViewById(R.id.radioOther);

        if (android.os.Build.VERSION.SDK_INT >= 21)
            radioOther.setButtonTintList(ColorStateList.valueOf(Color.parseColor(AppUtils.getPreference("appManagerColor"))));



        radioOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    hasChanges = true ;
                    selectStampType("other");
                }
            }
        });

        productList = (LinearLayout)  rootView.findViewById(R.id.productList);
        serviceList =  rootView.findViewById(R.id.serviceList);
        otherWrapper =   rootView.findViewById(R.id.otherWrapper);
        changeProductStamp =  rootView.findViewById(R.id.textChangeProduct);
        changeServiceStamp =  rootView.findViewById(R.id.textChangeService);



        changeServiceStamp.setOnClickListener(this);
        changeProductStamp.setOnClickListener(this);

        otherStampInput = rootView.findViewById(R.id.otherEditText);

        // Any edit to the free-text stamp entry marks the stamps section as changed.
        otherStampInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hasChanges = true;
            }
        });

        stampsCount =  rootView.findViewById(R.id.textBoxNumberOfStamps);

        stampsCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                hasChanges = true;
            }
        });
        // Filling the count fires the watcher above, which is why onCreateView resets hasChanges
        // after setup.
        stampsCount.setText(loyalty.getStampNumber());


        // An empty or unknown saved type matches no case in selectStampType. All radios then stay
        // unchecked and all panels hidden, and a save is still allowed with an empty type.
        selectStampType(loyalty.getStampType()) ;
    }

    private void setupRewardSection() {
        // Runs every time the rewards tab opens. It first restores visibility, padding, background
        // and height to the defaults, then lets the program type adjust them.
        numberOfRewardsLabel = (TextView) rootView.findViewById(R.id.numberofRewardsLabel);
        percentLabel = (TextView) rootView.findViewById(R.id.percentLabel);

        radioBoxesWrapper =  rootView.findViewById(R.id.radioBoxesWrapper);
        radioBoxesLabelWrapper =  rootView.findViewById(R.id.radioBoxesLabelWrapper);
        selectorSwitcher =  rootView.findViewById(R.id.selectorSwitcher);

        isActive =  rootView.findViewById(R.id.isActive);
        selectorSwitcher.setVisibility(View.GONE);
        percentLabel.setVisibility(View.GONE);
        radioBoxesWrapper.setVisibility(View.VISIBLE);
        radioBoxesLabelWrapper.setVisibility(View.VISIBLE);
        radioBoxesWrapper.setPadding(0, 0, 0, 0);
        radioBoxesWrapper.setBackgroundColor(ContextCompat.getColor( getContext() , R.color.white)) ;
        radioBoxesWrapper.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        radioBoxesWrapper.requestLayout();
        // On the first build rewardsCount is still null, so it differs from the view found here.
        // On later builds it is the same view, which keeps the text watchers below from being
        // added again on each visit.
        boolean firstBuild = rewardsCount != rootView.findViewById(R.id.textBoxNumberOfRewards);
        rewardsCount =  rootView.findViewById(R.id.textBoxNumberOfRewards);

        if (firstBuild)
        rewardsCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                hasChanges = true;
            }
        });
        // Reloads the saved reward count, so unsaved edits from an earlier visit to this tab are
        // dropped.
        rewardsCount.setText(loyalty.getRewardNumber());

        otherRewardInput = rootView.findViewById(R.id.otherEditTextRewards);

        if (firstBuild)
        otherRewardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                hasChanges = true;
            }
        });



        // The program type chooses the layout. Plus hides the reward type choice, gift keeps it,
        // and discount shows it behind an on/off switch with a percent label. Any other value
        // keeps the defaults set above.
        switch(loyalty.getProgramType()){
            case "plus" :
                numberOfRewardsLabel.setText(getActivity().getResources().getString(R.string.rewards_given));
                radioBoxesWrapper.setVisibility(View.GONE);
            break;
            case "gift" :
                numberOfRewardsLabel.setText(getActivity().getResources().getString(R.string.rewards_given));
                // A gift program without a saved reward type defaults to one reward of type other,
                // whose text is the gift label. These values are also written into loyalty, so
                // selectRewardType below checks the other radio and fills the input.
                if( loyalty.getRewardType().isEmpty()) {
                    loyalty.setRewardType("other");
                    rewardsCount.setText("1");
                    loyalty.setRewardEntry(getActivity().getResources().getString(R.string.gift));
                    otherRewardInput.setText(getActivity().getResources().getString(R.string.gift));
                }
                break;
            case "discount" :
                numberOfRewardsLabel.setText(getActivity().getResources().getString(R.string.discount_awarded));
                radioBoxesLabelWrapper.setVisibility(View.GONE);
                selectorSwitcher.setVisibility(View.VISIBLE);
                percentLabel.setVisibility(View.VISIBLE);
                // The switch shows whether a reward type is already saved. With an empty type the
                // choice panel is collapsed to zero height, so that turning the switch on can
                // animate it open.
                isActive.setChecked(! loyalty.getRewardType().equals(""));

                if( loyalty.getRewardType().equals("")) {
                    radioBoxesWrapper.getLayoutParams().height = 0;
                    radioBoxesWrapper.requestLayout();
                }

                int padding =  AppUtils.dpToPx(15) ;
                radioBoxesWrapper.setPadding(padding,padding,padding,padding);

                radioBoxesWrapper.setBackgroundColor(ContextCompat.getColor( getContext() , R.color.adminBackgrowndColor)) ;

                break;
        }

        // Turning the switch on animates the panel open. After 430 ms, just past the 400 passed to
        // the animation, the height returns to WRAP_CONTENT so the panel fits its content instead
        // of 700. Turning it off animates from the current height down to 0. On the first build
        // setChecked runs before this listener exists, so setup does not trigger the animation
        // then.
        isActive.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    AppUtils.animateHeight(0, 700, 400, radioBoxesWrapper);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            radioBoxesWrapper.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            radioBoxesWrapper.requestLayout();
                        }
                    }, 430);
                } else {
                    AppUtils.animateHeight(radioBoxesWrapper.getHeight(), 0, 400, radioBoxesWrapper);

                }

            }
        });
        radioProductRewards =(RadioButton) rootView.findViewById(R.id.radioProductRewards);

        if (android.os.Build.VERSION.SDK_INT >= 21)
            radioProductRewards.setButtonTintList(ColorStateList.valueOf(Color.parseColor(AppUtils.getPreference("appManagerColor"))));

        radioProductRewards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    hasChanges = true ;
                    selectRewardType("product");
                }
            }
        });
        radioServiceRewards =(RadioButton) rootView.findViewById(R.id.radioServiceRewards);

        if (android.os.Build.VERSION.SDK_INT >= 21)
            radioServiceRewards.setButtonTintList(ColorStateList.valueOf(Color.parseColor(AppUtils.getPreference("appManagerColor"))));

        radioServiceRewards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    hasChanges = true ;
                    selectRewardType("service");
                }
            }
        });
        radioOtherRewards =(RadioButton) rootView.findViewById(R.id.radioOtherRewards);

        if (android.os.Build.VERSION.SDK_INT >= 21)
            radioOtherRewards.setButtonTintList(ColorStateList.valueOf(Color.parseColor(AppUtils.getPreference("appManagerColor"))));



        radioOtherRewards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    hasChanges = true ;
                    selectRewardType("other");
                }
            }
        });

        rewardProductList = (LinearLayout)  rootView.findViewById(R.id.productListRewards);
        serviceListRewards =  rootView.findViewById(R.id.serviceListRewards);
        otherWrapperRewards =   rootView.findViewById(R.id.otherWrapperRewards);
        changeProductReward =  rootView.findViewById(R.id.textChangeProductRewards);
        changeServiceReward =  rootView.findViewById(R.id.textChangeServiceRewards);



        changeServiceReward.setOnClickListener(this);

        changeProductReward.setOnClickListener(this);

        // An empty or unknown type leaves every reward radio unchecked and every panel hidden.
        // Checking a radio here fires its listener, which sets hasChanges.
        selectRewardType(loyalty.getRewardType()) ;

        // Setting text and checking radios during the build raised the flag, so it is cleared to
        // treat the loaded values as unchanged.
        hasChanges = false ;
    }

    /**
     * Unchecks all three radios, resets their text to black so earlier red error marks disappear,
     * and hides every panel and change link. It then shows only the chosen type. Product and
     * service panels are rebuilt from the loyalty arrays, one single-line ellipsized row per item,
     * and the change link keeps its layout text when the array is empty. Checking a radio fires
     * its listener, which calls this method again with the same type.
     */
    private void selectStampType(String type ) {
        radioProduct.setChecked(false);
        radioService.setChecked(false);
        radioOther.setChecked(false);
        radioProduct.setTextColor(ContextCompat.getColor(getContext() , R.color.adminBlack));
        radioService.setTextColor(ContextCompat.getColor(getContext() , R.color.adminBlack));
        radioOther.setTextColor(ContextCompat.getColor(getContext() , R.color.adminBlack));

        productList.setVisibility(View.GONE);
        serviceList.setVisibility(View.GONE);
        otherWrapper.setVisibility(View.GONE);
        changeProductStamp.setVisibility(View.GONE);
        changeServiceStamp.setVisibility(View.GONE);


        switch (type) {
            case "product":
                radioProduct.setChecked(true);
                productList.setVisibility(View.VISIBLE);
                productList.removeAllViews();
                changeProductStamp.setVisibility(View.VISIBLE);
                if (loyalty.getArrayStampsProducts().size() > 0) {
                    changeProductStamp.setText(getActivity().getResources().getString(R.string.change));
                    for (ValueObject vo : loyalty.getArrayStampsProducts()) {
                        TextViewOpenSansRegular tx = new TextViewOpenSansRegular(getContext());
                        tx.setText(vo.getValName());
                        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        tx.setMaxLines(1);
                        tx.setEllipsize(TextUtils.TruncateAt.END);
                        tx.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                        productList.addView(tx);
                    }
                }
                break;
            case "service":
                radioService.setChecked(true);
                serviceList.removeAllViews();
                serviceList.setVisibility(View.VISIBLE);
                changeServiceStamp.setVisibility(View.VISIBLE);

                if (loyalty.getArrayStampsService().size() > 0) {
                    changeServiceStamp.setText(getActivity().getResources().getString(R.string.change));
                    for (ValueObject vo : loyalty.getArrayStampsService()) {
                        TextViewOpenSansRegular tx = new TextViewOpenSansRegular(getContext());
                        tx.setText(vo.getValName());
                        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        tx.setMaxLines(1);
                        tx.setEllipsize(TextUtils.TruncateAt.END);
                        tx.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                        serviceList.addView(tx);
                    }
                }
                break;
            case "other":
                radioOther.setChecked(true);
                otherWrapper.setVisibility(View.VISIBLE);
                // The entry holds typed text only for the other type; for product or service it
                // holds comma-joined ids, so it is not shown in that case.
                otherStampInput.setText(loyalty.getStampType().equals("other") ? loyalty.getStampEntry() : "");
                break;
        }
    }

    /**
     * Mirrors selectStampType for the reward radios, panels, change links and reward arrays.
     */
    private void selectRewardType(String type ) {
        radioProductRewards.setChecked(false);
        radioServiceRewards.setChecked(false);
        radioOtherRewards.setChecked(false);
        radioProductRewards.setTextColor(ContextCompat.getColor(getContext() , R.color.adminBlack));
        radioServiceRewards.setTextColor(ContextCompat.getColor(getContext() , R.color.adminBlack));
        radioOtherRewards.setTextColor(ContextCompat.getColor(getContext() , R.color.adminBlack));

        rewardProductList.setVisibility(View.GONE);
        serviceListRewards.setVisibility(View.GONE);
        otherWrapperRewards.setVisibility(View.GONE);
        changeProductReward.setVisibility(View.GONE);
        changeServiceReward.setVisibility(View.GONE);


        switch (type) {
            case "product":
                radioProductRewards.setChecked(true);
                rewardProductList.setVisibility(View.VISIBLE);
                rewardProductList.removeAllViews();
                changeProductReward.setVisibility(View.VISIBLE);
                if (loyalty.getArrayRewardProduct().size() > 0) {
                    changeProductReward.setText(getActivity().getResources().getString(R.string.change));
                    for (ValueObject vo : loyalty.getArrayRewardProduct()) {
                        TextViewOpenSansRegular tx = new TextViewOpenSansRegular(getContext());
                        tx.setText(vo.getValName());
                        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        tx.setMaxLines(1);
                        tx.setEllipsize(TextUtils.TruncateAt.END);
                        tx.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                        rewardProductList.addView(tx);
                    }
                }
                break;
            case "service":
                radioServiceRewards.setChecked(true);
                serviceListRewards.removeAllViews();
                serviceListRewards.setVisibility(View.VISIBLE);
                changeServiceReward.setVisibility(View.VISIBLE);

                if (loyalty.getArrayRewardService().size() > 0) {
                    changeServiceReward.setText(getActivity().getResources().getString(R.string.change));
                    for (ValueObject vo : loyalty.getArrayRewardService()) {
                        TextViewOpenSansRegular tx = new TextViewOpenSansRegular(getContext());
                        tx.setText(vo.getValName());
                        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        tx.setMaxLines(1);
                        tx.setEllipsize(TextUtils.TruncateAt.END);
                        tx.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                        serviceListRewards.addView(tx);
                    }
                }
                break;
            case "other":
                radioOtherRewards.setChecked(true);
                otherWrapperRewards.setVisibility(View.VISIBLE);
                // As with stamps, the saved entry is shown only when the saved reward type is
                // other.
                otherRewardInput.setText(loyalty.getRewardType().equals("other") ? loyalty.getRewardEntry() : "");
                break;
        }
    }

    /**
     * Opens the activity's shared popup with a list of every service, each flagged according to
     * the stamp or reward entry chosen by type. popupCancelable is turned off before the list is
     * added. The OK button writes the flagged services back into loyalty and redraws the matching
     * panel.
     */
    private void openServicePopup(final String type) {

        ((MyApp) getActivity()).openPopup(getResources().getString(R.string.connect_services));
        ((TextView) ((MyApp) getActivity()).popupView.findViewById(R.id.popupLabel)).setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        ((MyApp) getActivity()).popupCancelable = false;


        final LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);


        // With attachToRoot true, the list is added to popupData and popupData itself is returned,
        // which is why the result is cast to LinearLayout.
        popupList = (LinearLayout)  LayoutInflater.from( getContext() ).inflate( R.layout.admin_popup_list , popupData, true );

        recyclerView = (RecyclerView) popupList.findViewById(R.id.listBtnList);

        // Stamps and rewards share the same service objects, so the connected flag is recomputed
        // on every open. Matching compares exact id text: the entry "12,40" flags ids 12 and 40
        // but not 4. An empty entry is tested first, because splitting it would give one empty
        // item; in that case every flag is cleared.
        for(PTService pts : services){
            switch(type) {
                case "stamp" :

                    if (!loyalty.getStampEntry().equals("")) {
                        List<String> listStamps = Arrays.asList(loyalty.getStampEntry().split(","));
                        if (listStamps.contains(String.valueOf(pts.getBmtId())))
                            pts.setConnectedToEmployee(true);
                        else
                            pts.setConnectedToEmployee(false);
                    } else
                        pts.setConnectedToEmployee(false);
                    break;

                case "reward" :
                    if (!loyalty.getRewardEntry().equals("")) {
                        List<String> listReward = Arrays.asList(loyalty.getRewardEntry().split(","));
                        if (listReward.contains(String.valueOf(pts.getBmtId())))
                            pts.setConnectedToEmployee(true);
                        else
                            pts.setConnectedToEmployee(false);
                    } else
                        pts.setConnectedToEmployee(false);
                    break;
            }

        }



        // Both click callbacks do nothing here. The OK button reads each service's connected flag
        // as it stands when OK is tapped.
        serviceAdapter = new ServiceAdapter(getActivity(), services, R.layout.admin_employee_service_element, new ServiceAdapter.OnServiceClickListener() {

            @Override
            public void onServiceClick(PTService pts) {

            }
        }, new ServiceAdapter.OnServiceLongClickListener() {

            @Override
            public void onServiceLongClick(PTService pts) {


            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(serviceAdapter);

        ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
        btnOkPopUp.setVisibility(View.VISIBLE);

        AppUtils.setTint(btnOkPopUp, ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        ImageView btnClosePopUp = (ImageView) getActivity().findViewById(R.id.btnClosePopUp);

        AppUtils.setTint(btnClosePopUp , ContextCompat.getColor(getContext() , R.color.adminBlueDark));


        // Collects the ids and names of the flagged services in list order and joins each set with
        // commas, so flagged services 12 and 40 give the entry "12,40" and names in the same
        // order. The entry is stored on loyalty before the array setter reads it back, then the
        // matching panel is redrawn. With nothing flagged, the change link switches to the
        // menu_label_323 text.
        btnOkPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChanges =  true ;
                List<String> connectedServiceList = new LinkedList<String>();
                List<String> connectedServiceNames = new LinkedList<String>();
                for(PTService pts :  services) {
                    if(pts.getConnectedToEmployee())    {

                        connectedServiceList.add(String.valueOf(pts.getBmtId()));
                        connectedServiceNames.add(pts.getBmtName());
                    }
                }

                switch(type) {
                    case "stamp" :
                        loyalty.setStampEntry(StringUtils.join(connectedServiceList, ","));
                        loyalty.setArrayStampsService(loyalty.getStampEntry(), StringUtils.join(connectedServiceNames, ","));
                        serviceList.removeAllViews();
                        if (loyalty.getArrayStampsService().size() > 0) {
                            changeServiceStamp.setText(getActivity().getResources().getString(R.string.change));
                            for (ValueObject vo : loyalty.getArrayStampsService()) {
                                TextViewOpenSansRegular tx = new TextViewOpenSansRegular(getContext());
                                tx.setText(vo.getValName());
                                tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                tx.setMaxLines(1);
                                tx.setEllipsize(TextUtils.TruncateAt.END);
                                tx.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                                serviceList.addView(tx);
                            }
                        } else
                            changeServiceStamp.setText(getActivity().getResources().getString(R.string.menu_label_323));

                        break;
                    case "reward" :
                        loyalty.setRewardEntry(StringUtils.join(connectedServiceList, ","));
                        loyalty.setArrayRewardService(loyalty.getRewardEntry(), StringUtils.join(connectedServiceNames, ","));
                        serviceListRewards.removeAllViews();
                        if(loyalty.getArrayRewardService().size() >0){
                            changeServiceReward.setText(getActivity().getResources().getString(R.string.change));
                            for(ValueObject vo : loyalty.getArrayRewardService()){
                                TextViewOpenSansRegular tx = new TextViewOpenSansRegular(getContext());
                                tx.setText( vo.getValName()  );
                                tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                tx.setMaxLines(1);
                                tx.setEllipsize(TextUtils.TruncateAt.END);
                                tx.setTextColor( ContextCompat.getColor(getContext() ,R.color.adminBlack) );
                                serviceListRewards.addView(tx);
                            }
                        }
                        else
                            changeServiceReward.setText(getActivity().getResources().getString(R.string.menu_label_323));

                        break;
                }
                ((MyApp)getActivity()).closePopup();
            }
        });


    }

    /**
     * Follows the same flow as openServicePopup over the product list. It matches on record ids,
     * uses the connected-to-cat flag and writes to the stamp or reward product arrays.
     */
    private void openProductPopup(final String type) {

        ((MyApp)getActivity()).openPopup( getResources().getString(  R.string.connect_products ));
        ((TextView) ((MyApp)getActivity()).popupView.findViewById( R.id.popupLabel )).setTextColor(  ContextCompat.getColor( getContext() , R.color.adminBlueDark ));
        ((MyApp)getActivity()).popupCancelable = false ;


        final LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);


        popupList = (LinearLayout)  LayoutInflater.from( getContext() ).inflate( R.layout.admin_popup_list , popupData, true );

        recyclerView = (RecyclerView) popupList.findViewById(R.id.listBtnList);

        // As with services, the flags are recomputed from the chosen entry on each open, because
        // stamps and rewards share these product objects.
        for(PTProductObject ptp : products){

            switch (type) {
                case "stamp":
                    if (!loyalty.getStampEntry().equals("")) {
                        List<String> listStamps = Arrays.asList(loyalty.getStampEntry().split(","));
                        if (listStamps.contains(String.valueOf(ptp.getRecordId())))
                            ptp.setConnectedToCat(true);
                        else
                            ptp.setConnectedToCat(false);
                    } else
                        ptp.setConnectedToCat(false);
                    break;

                case "reward":
                    if (!loyalty.getRewardEntry().equals("")) {
                        List<String> listReward = Arrays.asList(loyalty.getRewardEntry().split(","));
                        if (listReward.contains(String.valueOf(ptp.getRecordId())))
                            ptp.setConnectedToCat(true);
                        else
                            ptp.setConnectedToCat(false);
                    } else
                        ptp.setConnectedToCat(false);
                    break;
            }
        }

        productAdapter = new ProductAdapter2(getActivity(), products, R.layout.admin_cat_prod_element, new ProductAdapter2.OnProductClickListener() {

            @Override
            public void onProductClick(PTProductObject ptc) {

            }
        }, new ProductAdapter2.OnProductLongClickListener() {

            @Override
            public void onProductLongClick(PTProductObject ptc) {


            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(productAdapter);

        ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
        btnOkPopUp.setVisibility(View.VISIBLE);

        AppUtils.setTint(btnOkPopUp,  ContextCompat.getColor(getContext() , R.color.adminBlueDark));

        AppUtils.setTint((ImageView) getActivity().findViewById(R.id.btnClosePopUp),   ContextCompat.getColor(getContext() , R.color.adminBlueDark));



        // Joins the flagged product ids and names in list order and stores them on the stamp or
        // reward side of loyalty. It then redraws that product panel, or resets the change link
        // text when nothing is flagged, and closes the popup.
        btnOkPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChanges = true;
                List<String> connectedProdList = new LinkedList<String>();
                List<String> connectedProdNames = new LinkedList<String>();

                for (PTProductObject ptp : products) {
                    if (ptp.isConnectedToCat()) {

                        connectedProdList.add(String.valueOf(ptp.getRecordId()));
                        connectedProdNames.add(ptp.getProductName());
                    }
                }

                switch (type) {
                    case "stamp" :
                        loyalty.setStampEntry(StringUtils.join(connectedProdList, ","));
                        loyalty.setArrayStampsProducts(loyalty.getStampEntry(), StringUtils.join(connectedProdNames, ","));
                        productList.removeAllViews();

                        if (loyalty.getArrayStampsProducts().size() > 0) {
                            changeProductStamp.setText(getActivity().getResources().getString(R.string.change));
                            for (ValueObject vo : loyalty.getArrayStampsProducts()) {
                                TextViewOpenSansRegular tx = new TextViewOpenSansRegular(getContext());
                                tx.setText(vo.getValName());
                                tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                tx.setMaxLines(1);
                                tx.setEllipsize(TextUtils.TruncateAt.END);
                                tx.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                                productList.addView(tx);
                            }
                        } else
                            changeProductStamp.setText(getActivity().getResources().getString(R.string.menu_label_323));
                        break;
                    case "reward" :
                        loyalty.setRewardEntry(StringUtils.join(connectedProdList, ","));
                        loyalty.setArrayRewardProduct(loyalty.getRewardEntry(), StringUtils.join(connectedProdNames, ","));
                        rewardProductList.removeAllViews();

                        if (loyalty.getArrayRewardProduct().size() > 0) {
                            changeProductReward.setText(getActivity().getResources().getString(R.string.change));
                            for (ValueObject vo : loyalty.getArrayRewardProduct()) {
                                TextViewOpenSansRegular tx = new TextViewOpenSansRegular(getContext());
                                tx.setText(vo.getValName());
                                tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                tx.setMaxLines(1);
                                tx.setEllipsize(TextUtils.TruncateAt.END);
                                tx.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                                rewardProductList.addView(tx);
                            }

                        } else
                            changeProductReward.setText(getActivity().getResources().getString(R.string.menu_label_323));

                        break;
                }

                ((MyApp) getActivity()).closePopup();
            }
        });



    }



    /**
     * Restores the activity toolbar after this screen hid the action item and set its own title.
     */
    @Override
    public void onDetach () {
        super.onDetach();
        ((MyApp) getActivity()).resetToolbar();
    }

    /**
     * Each change link opens the matching popup for stamps or rewards. These are independent
     * checks, so only the one matching the view id acts.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.textChangeServiceRewards){
            openServicePopup("reward");
        }
        if(v.getId() == R.id.textChangeService ){
            openServicePopup("stamp");
        }
        if(v.getId() == R.id.textChangeProductRewards){
            openProductPopup("reward");
        }
        if(v.getId() == R.id.textChangeProduct) {
            openProductPopup("stamp");
        }

        if(v.getId() == R.id.btn_save_form) {

            // The button stays disabled until the save ends. A validation failure re-enables it at
            // once, and the stamps and rewards replies re-enable it in onResult.
            v.setClickable(false);
            if(currentTab == 0){
                // The details tab is validated and submitted by the base form. Its reply arrives
                // in onResult(int, String) under formAction loyaltyDetails.
                super.onClick(v);
            }
            if(currentTab == 1){




                stampNumber = stampsCount.getText().toString().trim();
                boolean errors = false ;

                // The count must be non-empty and not exactly "0". The check is on the text only,
                // so "00" or "-1" pass here. The parent LinearLayout's background turns red to
                // mark the field, or back to gray when the value is accepted.
                if(stampNumber.isEmpty() ||  stampNumber.equals("0") ) {
                    ((LinearLayout)stampsCount.getParent()).setBackgroundResource( R.drawable.rounded_red_background  ) ;
                        errors = true;

                }else{
                    ((LinearLayout)stampsCount.getParent()).setBackgroundResource( R.drawable.rounded_gray_background  ) ;

                }

                // A product or service stamp type needs at least one item picked through its
                // popup; otherwise that radio's label turns red.
                if( radioProduct.isChecked() && loyalty.getArrayStampsProducts().size() == 0 ) {

                    radioProduct.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    errors = true;
                }else {
                    radioProduct.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                }

                if( radioService.isChecked() &&  loyalty.getArrayStampsService().size() == 0 ) {
                    radioService.setTextColor(ContextCompat.getColor(getContext() , R.color.red));
                    errors = true;
                } else {
                    radioService.setTextColor(ContextCompat.getColor(getContext() , R.color.adminBlack));
                }


                // For the other type, the free text must be non-empty and not "0".
                if(radioOther.isChecked() ) {

                    String  other = otherStampInput.getText().toString().trim();

                    if(other.isEmpty() || other.equals("0") ) {
                        ((LinearLayout)otherStampInput.getParent()).setBackgroundResource( R.drawable.rounded_red_background  ) ;
                        errors = true;
                    } else {
                        ((LinearLayout) otherStampInput.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }





                // Having no radio checked is not an error here; type, entry and labels are then
                // sent empty. Entry and labels are rebuilt from the loyalty arrays rather than
                // taken from getStampEntry, so ids and names stay in matching order.
                if(!errors) {

                    LoyaltyRewardsManager lrm = new LoyaltyRewardsManager( getActivity() , this);
                    stampType = ""; stampEntry=""; stampLabels="";

                    if (radioProduct.isChecked()) {
                        stampType = "product";

                        List<String> preparedProductList = new LinkedList<String>();
                        List<String> preparedProductNames = new LinkedList<String>();
                        for (ValueObject vo : loyalty.getArrayStampsProducts()) {
                            preparedProductList.add(String.valueOf(vo.getValId()));
                            preparedProductNames.add(vo.getValName());
                        }

                        stampEntry = StringUtils.join(preparedProductList, ",");
                        stampLabels = StringUtils.join(preparedProductNames, ",");

                        // Clears the service panel, which selectStampType rebuilds if that type is
                        // chosen again.
                        serviceList.removeAllViews();

                    }

                    if( radioService.isChecked() ) {
                        stampType = "service";

                        List<String> preparedServiceList = new LinkedList<String>();
                        List<String> preparedServiceNames = new LinkedList<String>();
                        for(ValueObject vo : loyalty.getArrayStampsService()){
                            preparedServiceList.add( String.valueOf(vo.getValId()));
                            preparedServiceNames.add( vo.getValName());
                        }

                        stampEntry = StringUtils.join(preparedServiceList, ",");
                        stampLabels = StringUtils.join(preparedServiceNames, ",");
                        productList.removeAllViews();


                    }


                    if(radioOther.isChecked() ) {
                        stampType = "other";
                        // For the other type, the entry is the trimmed free text and there are no
                        // labels.
                        stampEntry = otherStampInput.getText().toString().trim();
                        stampLabels = "" ;
                        serviceList.removeAllViews();
                        productList.removeAllViews();



                    }

                    // The keys are the server's field names. A failed put is only logged, and the
                    // request is still sent with whatever was added.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("bizid", ( (MyApp) getActivity()) .appData.getBizId());
                        json.put("loyalty_id", loyalty.getCardId());
                        json.put("md_stamp_number", stampNumber);
                        json.put("md_stamp_type", stampType);
                        json.put("md_stamp_entry", stampEntry);
                        json.put("md_stamp_labels", stampLabels);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace( e );
                    }

                    // The reply comes back through onResult(int, Object). Its action 4 branch
                    // writes stampType, stampNumber and, for other, stampEntry into loyalty.
                    lrm.saveLoyaltyStamps(json);

                    // The flag is cleared as soon as the request is sent, not when the reply
                    // arrives.
                    hasChanges = false;

                } else {
                    v.setClickable(true);
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
                }




            }



            if(currentTab == 2){
                rewardNumber = rewardsCount.getText().toString().trim();
                boolean errors = false ;
                // The reward labels are reset to black before validation, so red marks remain only
                // where this pass finds an error.
                radioProductRewards.setTextColor(ContextCompat.getColor(getContext() , R.color.adminBlack));
                radioServiceRewards.setTextColor(ContextCompat.getColor(getContext() , R.color.adminBlack));
                radioOtherRewards.setTextColor(ContextCompat.getColor(getContext() , R.color.adminBlack));

                if(rewardNumber.isEmpty() || rewardNumber.equals("0") ) {
                    ((LinearLayout)rewardsCount.getParent()).setBackgroundResource( R.drawable.rounded_red_background  ) ;
                    errors = true;
                }else{
                    ((LinearLayout)rewardsCount.getParent()).setBackgroundResource( R.drawable.rounded_gray_background  ) ;

                }

                // Because && binds tighter than ||, the type checks run for a discount program
                // with the switch on, or for any gift program. A plus program, or a discount
                // program with the switch off, is checked only for its count.
                if(isActive.isChecked() && loyalty.getProgramType().equals("discount") || loyalty.getProgramType().equals("gift") ) {

                    if( radioProductRewards.isChecked() && loyalty.getArrayRewardProduct().size() == 0 ) {

                        radioProductRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        errors = true;
                    }else {
                        radioProductRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                    }

                    if( radioServiceRewards.isChecked() &&  loyalty.getArrayRewardService().size() == 0 ) {
                        radioServiceRewards.setTextColor(ContextCompat.getColor(getContext() , R.color.red));
                        errors = true;
                    } else {
                        radioServiceRewards.setTextColor(ContextCompat.getColor(getContext() , R.color.adminBlack));
                    }


                    if(radioOtherRewards.isChecked() ) {

                        String  other = otherRewardInput.getText().toString().trim();

                        if(other.isEmpty() || other.equals("0") ) {
                            ((LinearLayout)otherRewardInput.getParent()).setBackgroundResource( R.drawable.rounded_red_background  ) ;
                            errors = true;
                        } else {
                            ((LinearLayout) otherRewardInput.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                        }
                    }

                    // In this mode one of the three reward types must be chosen; otherwise all
                    // three labels turn red.
                    if(!( radioProductRewards.isChecked() || radioServiceRewards.isChecked()  || radioOtherRewards.isChecked() ) ){
                        radioProductRewards.setTextColor(ContextCompat.getColor(getContext() , R.color.red));
                        radioServiceRewards.setTextColor(ContextCompat.getColor(getContext() , R.color.red));
                        radioOtherRewards.setTextColor(ContextCompat.getColor(getContext() , R.color.red));
                        errors = true ;
                    }
                }


                if(!errors) {
                    LoyaltyRewardsManager lrm = new LoyaltyRewardsManager( getActivity() , this);
                    rewardType = ""; rewardEntry=""; rewardLabels="";
                    // Uses the same condition as validation. Outside it, type, entry and labels go
                    // out empty: a plus program with count 5 sends "5" as md_reward_number and
                    // nothing else besides the two ids.
                    if( isActive.isChecked() && loyalty.getProgramType().equals("discount") || loyalty.getProgramType().equals("gift") ){
                        if (radioProductRewards.isChecked()) {
                            rewardType = "product";

                            List<String> preparedProductList = new LinkedList<String>();
                            List<String> preparedProductNames = new LinkedList<String>();
                            for (ValueObject vo : loyalty.getArrayRewardProduct()) {
                                preparedProductList.add(String.valueOf(vo.getValId()));
                                preparedProductNames.add(vo.getValName());
                            }

                            rewardEntry = StringUtils.join(preparedProductList, ",");
                            rewardLabels = StringUtils.join(preparedProductNames, ",");

                            serviceListRewards.removeAllViews();

                        }

                        if (radioServiceRewards.isChecked()) {
                            rewardType = "service";

                            List<String> preparedServiceList = new LinkedList<String>();
                            List<String> preparedServiceNames = new LinkedList<String>();
                            for (ValueObject vo : loyalty.getArrayRewardService()) {
                                preparedServiceList.add(String.valueOf(vo.getValId()));
                                preparedServiceNames.add(vo.getValName());
                            }

                            rewardEntry = StringUtils.join(preparedServiceList, ",");
                            rewardLabels = StringUtils.join(preparedServiceNames, ",");
                            rewardProductList.removeAllViews();
                        }

                        if (radioOtherRewards.isChecked()) {
                            rewardType = "other";
                            rewardEntry = otherRewardInput.getText().toString().trim();
                            rewardLabels = "" ;
                            serviceListRewards.removeAllViews();
                            rewardProductList.removeAllViews();
                        }


                    }



                    JSONObject json = new JSONObject();
                    try {
                        json.put("bizid", ( (MyApp) getActivity()) .appData.getBizId());
                        json.put("loyalty_id", loyalty.getCardId());
                        json.put("md_reward_number", rewardNumber);
                        json.put("md_reward_type", rewardType);
                        json.put("md_reward_entry", rewardEntry);
                        json.put("md_reward_labels", rewardLabels);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace( e );
                    }

                    // The reply arrives through onResult(int, Object), whose action 5 branch
                    // stores the reward values on loyalty.
                    lrm.saveLoyaltyRewards(json);

                    hasChanges = false;
                } else {
                    v.setClickable(true);
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
                }




            }

        }

    }


    /**
     * Shared by the three tab scroll views, so the same handling applies whichever tab is shown.
     * An offset of 0 fades the shade and resets; any other offset goes to populateForm and
     * onStatusChanged.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollViewExt, int x , int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x,y , oldx, oldy));

        if(y == 0) {

            fadeOutShade();
            onReset();

        } else {
            populateForm();

            onStatusChanged(y);



        }

        int btmPadding = scrollViewExt.getChildAt(scrollViewExt.getChildCount()-1).getBottom();

        int scrollViewTable = scrollViewExt.getHeight();
        int scrolledBy = scrollViewExt.getScrollY();

    }

    /**
     * Handles replies to stamps and rewards saves from LoyaltyRewardsManager. The activity check
     * skips all work if the fragment was detached before the reply came.
     */
    @Override
    public void onResult(int action, Object result) {
        if( getActivity()  != null ) {
            ((MyApp) getActivity()).hideProgress();

            // Action 0 carries an error message as its result. The message is shown as a toast and
            // the save button is enabled again.
            if (action == 0) {

                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) result, "error", false);
                rootView.findViewById(R.id.btn_save_form).setClickable(true);

            }

            if (action == 4) {


                ((MyApp) getActivity()).dataChanged = true;


                try {
                    JSONObject resultJson = new JSONObject(result.toString());

                    // On code 1 the submitted values become the program's saved values. Product
                    // and service entries are not copied here, because the popup OK already stored
                    // them on loyalty.
                    if (resultJson.getString("code").equals("1")) {

                        loyalty.setStampType(stampType);
                        loyalty.setStampNumber(stampNumber);
                        if(stampType.equals("other"))
                            loyalty.setStampEntry(stampEntry);
                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);



                    } else {
                        // The server returns a string resource name, not display text. If no
                        // resource has that name, getIdentifier returns 0 and the raw message is
                        // shown.
                        int messageResId = getActivity().getResources().getIdentifier(resultJson.getString("message"), "string", getActivity().getPackageName());
                        AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), messageResId != 0 ? getResources().getString(messageResId) : resultJson.getString("message"), "error", false);

                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // This always runs, even after a parse failure or a server-side error, so the
                // button is re-enabled. The saved snackbar is shown only on success.
                rootView.findViewById(R.id.btn_save_form).setClickable(true);

            }

            // Handles the rewards reply the same way as the stamps reply, applied to the reward
            // fields.
            if (action == 5) {


                ((MyApp) getActivity()).dataChanged = true;


                try {
                    JSONObject resultJson = new JSONObject(result.toString());

                    if (resultJson.getString("code").equals("1")) {

                        loyalty.setRewardType(rewardType);
                        loyalty.setRewardNumber(rewardNumber);
                        if(rewardType.equals("other"))
                            loyalty.setRewardEntry(rewardEntry);
                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);



                    } else {
                        int messageResId = getActivity().getResources().getIdentifier(resultJson.getString("message"), "string", getActivity().getPackageName());
                        AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), messageResId != 0 ? getResources().getString(messageResId) : resultJson.getString("message"), "error", false);

                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                rootView.findViewById(R.id.btn_save_form).setClickable(true);

            }

        }

    }

    /**
     * Handles the reply to the details save submitted by the base form, after the base handler has
     * run. Only formAction loyaltyDetails is handled, and a reply that is not valid JSON is only
     * logged.
     */
    @Override
    public void onResult(int resultCode, String result) {
        super.onResult(resultCode , result);

        try {
            JSONObject resultObject = new JSONObject(result);
            switch (formAction) {

                case "loyaltyDetails" :

                    hasChanges = false;



                    if(resultObject.getString("code").equals("1")) {


                        ((TextView) rootView.findViewById(R.id.saveText)).setText(getResources().getString(R.string.forms_update));

                        // For a new program, the returned data becomes its card id, every field of
                        // type value takes that id, and the stamps and rewards tabs are enabled.
                        // Moving to tab 1 goes through setCurrentTab, which fires the change
                        // listener.
                        if(loyalty.getCardId().equals("0")) {
                            loyalty.setCardId(resultObject.getString("data"));

                            for (PTField field : BizDataHelper.fields) {
                                if (field.getType().equals("value")) {
                                    field.setValue(resultObject.getString("data"));

                                }
                            }
                            tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
                            tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);

                            currentTab = 1 ;
                            tabHost.setCurrentTab(currentTab);
                        }
                        // The saved details are copied from the form into loyalty. The tab touch
                        // check then compares against them, and setupRewardSection sees the new
                        // program type.
                        PTComboElement programTypeItem = (PTComboElement) ((Spinner) rootView.findViewWithTag( "md_program_type" ) ).getItemAtPosition(((Spinner) rootView.findViewWithTag( "md_program_type" )).getSelectedItemPosition());
                        loyalty.setProgramType( programTypeItem.getValue() );

                        loyalty.setHeader(((EditText) rootView.findViewWithTag("md_head")).getText().toString());
                        loyalty.setDescription(((EditText) rootView.findViewWithTag("md_desc")).getText().toString());
                        loyalty.setDisclaimer(((EditText) rootView.findViewWithTag("md_disclaimer")).getText().toString());

                        String validFromText = ((TextView) rootView.findViewWithTag("1_valid_field")).getText().toString();
                        String date_from = "";
                        if(!validFromText.isEmpty()) {
                            // The local date text is cut at its first space and split on slashes.
                            // With countryId "1" the parts read month/day/year; otherwise they
                            // read day/month/year. Either way the stored form puts the year first,
                            // so a/b/c becomes c-a-b for country 1 and c-b-a otherwise.
                            String [] dateSplit = validFromText.split(" ")[0].split("/");
                            if(DeviceInfo.countryId.equals("1"))
                                date_from = String.format("%s-%s-%s", dateSplit[2], dateSplit[0], dateSplit[1] );
                            else
                                date_from = String.format("%s-%s-%s", dateSplit[2], dateSplit[1], dateSplit[0] );

                            loyalty.setValidFrom(date_from);

                        }else
                            loyalty.setValidFrom("");


                        String validToText = ((TextView) rootView.findViewWithTag("2_valid_field")).getText().toString();

                        String date_to = "";
                        if(!validToText.isEmpty()) {
                            String [] dateSplit = validToText.split(" ")[0].split("/");
                            if(DeviceInfo.countryId.equals("1"))
                                date_to = String.format("%s-%s-%s",dateSplit[2], dateSplit[0], dateSplit[1]);
                            else
                                date_to = String.format("%s-%s-%s",dateSplit[2], dateSplit[1], dateSplit[0]);

                            loyalty.setValidTo(date_to);
                        }else
                            loyalty.setValidTo("");





                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved ), R.color.white, Color.BLUE);


                    } else if(resultObject.getString("code").equals("0")){

                        // Code 0 looks up the message as a string resource name and falls back to
                        // the generic communication error when no resource has that name. Any
                        // other code shows the generic error directly.
                        int messageResId  = getActivity().getResources().getIdentifier(resultObject.getString("message"), "string", getActivity().getPackageName());
                        AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id ) , messageResId != 0 ? getResources().getString(  messageResId ) : getResources().getString(  R.string.comunication_error ), "error", false);

                    } else {
                        AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id) , getResources().getString(  R.string.comunication_error ), "error", false);

                    }
                    break;


            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace( e );
        }
    }

}
