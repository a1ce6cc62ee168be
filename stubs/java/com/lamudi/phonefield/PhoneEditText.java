// Stand-in for phonefield's PhoneEditText (com.lamudi.phonefield; served only from JitPack): a row of a
// Spinner of countries (child 0) and an EditText for the number (child 1). The countries and the check
// of the number come from libphonenumber.
package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PhoneEditText extends LinearLayout {

    private final Spinner spinner;
    private final EditText editText;
    private final List<Country> countries = new ArrayList<>();

    public PhoneEditText(Context context) {
        this(context, null);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (String region : util.getSupportedRegions()) {
            countries.add(new Country(region, new Locale("", region).getDisplayCountry(), util.getCountryCodeForRegion(region)));
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.getName().compareTo(b.getName());
            }
        });
        spinner = new Spinner(context);
        // the closed spinner shows the region and its dial code, with no arrow's background (the row gives it a
        // narrow box), its list the names
        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(context, android.R.layout.simple_spinner_item, countries) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                android.widget.TextView view = (android.widget.TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getCode() + " +" + getItem(position).getDialCode());
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setBackground(null);
        spinner.setPadding(0, 0, 0, 0);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Selects the country with this region code ("us" or "US"); an unknown code, or the country
     * already selected, changes nothing.
     */
    public void setDefaultCountry(String code) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getCode().equalsIgnoreCase(code) && spinner.getSelectedItemPosition() != i) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /** Whether the number typed is a valid number of the selected country. */
    public boolean isValid() {
        Country country = (Country) spinner.getSelectedItem();
        if (country == null) {
            return false;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumber(util.parse(editText.getText().toString(), country.getCode()));
        } catch (NumberParseException e) {
            return false;
        }
    }
}
