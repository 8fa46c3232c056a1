/*
 * Keeps single selection across RadioButtons that may sit in nested layouts. After inflation it
 * walks the child tree once, records the checked button, and hooks each button so that a check
 * calls setChecked. setChecked unchecks the previous button, stores the new id and notifies the
 * listener. The changing flag marks checks made by this class, so the hooked listeners ignore
 * them.
 */
package consent.dcmc.co.kr.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 여러 줄로 배치된 라디오 버튼(중첩된 레이아웃 안의 버튼 포함)을 하나의 그룹으로 묶는다.
 * 한 번에 하나만 선택되며, 선택이 바뀌면 리스너에 알린다.
 */
public class CustomRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener onCheckedChangeListener;
    private int checkedId = View.NO_ID;
    private boolean changing = false;

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only buttons already inflated here are bound; buttons added later are not grouped.
        bindButtons(this);
    }

    private void bindButtons(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                if (button.isChecked()) {
                    // If several start checked, the last one found becomes checkedId and the
                    // others stay checked.
                    checkedId = button.getId();
                }
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecks are ignored, since each selection change is driven by the newly
                        // checked button.
                        if (isChecked && !changing) {
                            setChecked(buttonView.getId());
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                bindButtons((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public void check(int id) {
        // Rechecking the current id returns without notifying. An id that is not a RadioButton,
        // View.NO_ID included, still becomes checkedId and unchecks the previous button.
        if (id == checkedId) {
            return;
        }
        View button = findViewById(id);
        if (button instanceof RadioButton) {
            changing = true;
            ((RadioButton) button).setChecked(true);
            changing = false;
        }
        setChecked(id);
    }

    private void setChecked(int id) {
        if (checkedId != View.NO_ID && checkedId != id) {
            View previous = findViewById(checkedId);
            if (previous instanceof RadioButton) {
                changing = true;
                ((RadioButton) previous).setChecked(false);
                changing = false;
            }
        }
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }
}
