/*
 * Time picker dialog that labels its positive and negative buttons in Chinese and adds a neutral
 * third button; all three route clicks to the dialog's own onClick, since it passes itself as
 * listener.
 */
package hk.org.ha.telerehab;

import android.app.TimePickerDialog;
import android.content.Context;

public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, final TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        this.setButton(TimePickerDialog.BUTTON_POSITIVE, "確定", this);
        this.setButton(TimePickerDialog.BUTTON_NEUTRAL, "清除提示", this);
        this.setButton(TimePickerDialog.BUTTON_NEGATIVE, "取消", this);
    }
}
