/*
 * Time picker dialog with Chinese-labelled positive and negative buttons, each handled by the
 * dialog's own onClick; unlike CustomTimePickerDialog it adds no neutral button.
 */
package hk.org.ha.telerehab;

import android.app.TimePickerDialog;
import android.content.Context;

public class CustomTimePickerCancelDialog extends TimePickerDialog {

    public CustomTimePickerCancelDialog(Context context, final TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        this.setButton(TimePickerDialog.BUTTON_POSITIVE, "確定", this);
        this.setButton(TimePickerDialog.BUTTON_NEGATIVE, "取消", this);
    }
}
