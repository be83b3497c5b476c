/*
 * A dialog that edits a topic string and passes the result back through MyDialogListener. It opens
 * prefilled with the given topic and cannot be cancelled. Tapping the confirm button with
 * non-empty trimmed text sends the trimmed topic to the listener and closes the dialog. Empty text
 * shows a toast and keeps the dialog open.
 */
package teltelin.ibmwatsonmap;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class TopicDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Dialog d;
    public Button yes;
    public EditText et;
    private MyDialogListener listener;
    private String topic;

    public TopicDialog(Activity activity, String topic, MyDialogListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.topic = topic;
        // With back and outside taps disabled, confirming a non-empty topic is the only way to
        // close the dialog through its own code.
        super.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_topic);
        yes = (Button) findViewById(R.id.btn_yes);
        et = (EditText) findViewById(R.id.et);

        et.setText(topic);

        et.setSelection(et.getText().toString().trim().length());

        yes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:


                // Text that is only whitespace is rejected like empty text.
                if (et.getText().toString().trim().length() > 0) {
                    // A null listener is allowed; the dialog still closes without reporting the
                    // topic.
                    if (listener != null) {
                        listener.topic(et.getText().toString().trim());
                    }
                    dismiss();
                } else {
                    Toast.makeText(activity, "Topic can't be empty", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the trimmed, non-empty topic when the user confirms.
     */
    public interface MyDialogListener {
        void topic(String topic);
    }
}
