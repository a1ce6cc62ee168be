package devTools;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.biz.dataManagement.PTComboElement;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice across radio buttons that sit in different layouts. Each button's tag is a list of
 * the filter type and its PTComboElement; the button matching selectedType and selectedId starts
 * checked.
 */
public class RadioGroupManager {
    public String selectedType = "";
    public String selectedId = "";
    private final ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();

    public RadioGroupManager() {
    }

    public void register(RadioButton button) {
        buttons.add(button);
        List<?> tag = (List<?>) button.getTag();
        if (tag != null && tag.size() > 1 && tag.get(0).toString().equals(selectedType)
                && ((PTComboElement) tag.get(1)).getId().equals(selectedId)) {
            check(button);
        }
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton changed, boolean isChecked) {
                if (isChecked) {
                    check((RadioButton) changed);
                }
            }
        });
    }

    private void check(RadioButton chosen) {
        for (RadioButton button : buttons) {
            button.setChecked(button == chosen);
        }
    }

    public void clearSelection() {
        for (RadioButton button : buttons) {
            button.setChecked(false);
        }
    }

    /**
     * The checked button, or null when none is.
     */
    public RadioButton getSelected() {
        for (RadioButton button : buttons) {
            if (button.isChecked()) {
                return button;
            }
        }
        return null;
    }
}
