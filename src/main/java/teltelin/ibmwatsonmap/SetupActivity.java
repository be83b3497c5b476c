/*
 * Sets up the MQTT connection and moves on to the device list once a topic subscription succeeds.
 * On create, it shows a stored client id, creating one if none is saved, and prefills host, port
 * and topic from saved values or from the defaults in Constants. A button click checks the fields
 * and calls connect, which builds a client for the broker and subscribes to the topic once the
 * connection succeeds. Only a successful subscription saves the fields and opens
 * ListDevicesActivity; any failure shows the button again so the user can retry.
 */
package teltelin.ibmwatsonmap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;

import teltelin.ibmwatsonmap.mqtt.Constants;
import teltelin.ibmwatsonmap.mqtt.PahoMqttClient;

public class SetupActivity extends AppCompatActivity {

    /**
     * Log tag, used only for the subscription-success entry.
     */
    private String TAG = "SetupActivity";
    /**
     * Set in connect from the value getMqttClient returns; the connect and subscribe callbacks
     * read this field to subscribe, disconnect and release resources.
     */
    private MqttAndroidClient client;
    private PahoMqttClient pahoMqttClient;
    private LinearLayout llProgress;
    private Button btnSubscribe;
    private EditText etHost, etPort, etTopic;

    /**
     * Becomes true on the first successful subscription, so saving and navigation happen once even
     * if that callback runs again.
     */
    private boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        // A client id is generated only while none is stored, so the same id is reused on later
        // launches.
        if (GSHelper.getSPData(SetupActivity.this, "CLIENT").length() == 0) {
            GSHelper.saveSPData(SetupActivity.this, "CLIENT", MqttClient.generateClientId());
        }
        ((TextView) findViewById(R.id.client)).setText("Client Id :" + GSHelper.getSPData(SetupActivity.this, "CLIENT"));

        etHost = (EditText) findViewById(R.id.etHost);
        etPort = (EditText) findViewById(R.id.etPort);
        etTopic = (EditText) findViewById(R.id.etTopic);

        // Defaults go in first; a non-empty saved value from an earlier successful subscription
        // then replaces each one.
        etHost.setText(Constants.MQTT_HOST);
        etPort.setText(Constants.MQTT_PORT);
        etTopic.setText(Constants.PUBLISH_TOPIC);

        if (GSHelper.getSPData(SetupActivity.this, "HOST").length() > 0) {
            etHost.setText(GSHelper.getSPData(SetupActivity.this, "HOST"));
        }

        if (GSHelper.getSPData(SetupActivity.this, "PORT").length() > 0) {
            etPort.setText(GSHelper.getSPData(SetupActivity.this, "PORT"));
        }

        if (GSHelper.getSPData(SetupActivity.this, "TOPIC").length() > 0) {
            etTopic.setText(GSHelper.getSPData(SetupActivity.this, "TOPIC"));
        }

        // Places the cursor after the trimmed text, so with "1883 " it sits at index 4, before the
        // trailing space.
        etHost.setSelection(etHost.getText().toString().trim().length());
        etPort.setSelection(etPort.getText().toString().trim().length());
        etTopic.setSelection(etTopic.getText().toString().trim().length());

        llProgress = (LinearLayout) findViewById(R.id.llProgress);

        btnSubscribe = (Button) findViewById(R.id.btnSubscribe);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are checked in the order host, port, topic, and only the first empty one
                // is reported; text that is only whitespace counts as empty. The port is not
                // checked for being numeric.
                if (etHost.getText().toString().trim().length() == 0) {
                    Toast.makeText(SetupActivity.this, "Please enter Host name", Toast.LENGTH_LONG).show();
                } else if (etPort.getText().toString().trim().length() == 0) {
                    Toast.makeText(SetupActivity.this, "Please enter Port Number", Toast.LENGTH_LONG).show();
                } else if (etTopic.getText().toString().trim().length() == 0) {
                    Toast.makeText(SetupActivity.this, "Please enter Topic", Toast.LENGTH_LONG).show();
                } else {
                    connect();
                }
            }
        });


    }

    private void connect() {
        // Hiding the button while a connection is in progress stops a second connect from
        // starting; both failure callbacks show it again.
        btnSubscribe.setVisibility(View.GONE);
        llProgress.setVisibility(View.VISIBLE);

        pahoMqttClient = new PahoMqttClient();
        client = pahoMqttClient.getMqttClient(getApplicationContext(), "tcp://" + etHost.getText().toString().trim() + ":" + etPort.getText().toString().trim(), GSHelper.getSPData(SetupActivity.this, "CLIENT"), new PahoMqttClient.MyListener() {
            @Override
            public void onSuccess(final IMqttToken asyncActionToken) {
                try {
                    // The topic is read again when the connection succeeds and is subscribed at
                    // QoS 1.
                    final IMqttToken token = client.subscribe(etTopic.getText().toString().trim(), 1);
                    token.setActionCallback(new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {

                            if (!isSuccess) {
                                isSuccess = true;
                                // Values are saved only after the subscription succeeds, so a
                                // later launch prefills the last settings that worked.
                                GSHelper.saveSPData(SetupActivity.this, "HOST", etHost.getText().toString().trim());
                                GSHelper.saveSPData(SetupActivity.this, "PORT", etPort.getText().toString().trim());
                                GSHelper.saveSPData(SetupActivity.this, "TOPIC", etTopic.getText().toString().trim());
                                Log.e(TAG, "onSuccess");
                                Intent in = new Intent(SetupActivity.this, ListDevicesActivity.class);
                                startActivity(in);
                                // finish removes this screen from the back stack, so going back
                                // from the device list does not return here.
                                finish();
                            }

                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            try {
                                // On subscription failure the client is disconnected and then its
                                // resources are unregistered before the form is restored.
                                client.disconnect();
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                            client.unregisterResources();
                            btnSubscribe.setVisibility(View.VISIBLE);
                            llProgress.setVisibility(View.GONE);
                            GSHelper.showToast(SetupActivity.this, "Failed to Subscribe.");

                        }
                    });
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                // On connection failure only the form is restored; no message is shown here.
                btnSubscribe.setVisibility(View.VISIBLE);
                llProgress.setVisibility(View.GONE);
            }
        });
    }
}
