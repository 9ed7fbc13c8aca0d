/*
 * Date picker dialog using the context's default dialog theme, with Chinese labels on its
 * positive, neutral and negative buttons; passing itself as listener routes every click to the
 * dialog's own onClick.
 */
package hk.org.ha.telerehab;

import android.app.DatePickerDialog;
import android.content.Context;

public class CustomDatePickerDialog extends DatePickerDialog {
    public CustomDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, 0, callBack, year, monthOfYear, dayOfMonth);
        this.setButton(BUTTON_POSITIVE, "確定", this);
        this.setButton(BUTTON_NEUTRAL, "清除提示", this);
        this.setButton(BUTTON_NEGATIVE, "取消", this);
    }
}
