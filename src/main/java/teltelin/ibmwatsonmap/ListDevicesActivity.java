/*
 * Lists each distinct MQTT topic heard on a saved subscription filter as one row. Broker host,
 * port, client id and filter come from GSHelper settings. The connection starts in onCreate, and
 * the subscription is made only in the connect success listener, so rows can appear only after the
 * broker accepts the connection. A dialog swaps the filter: the old one is unsubscribed, the new
 * one is subscribed and saved, and the list is emptied.
 */
package teltelin.ibmwatsonmap;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import teltelin.ibmwatsonmap.mqtt.PahoMqttClient;

public class ListDevicesActivity extends AppCompatActivity {

    private MqttAndroidClient client;
    private ArrayAdapter<String> adapter;
    private String topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_devices);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lvDevices)).setAdapter(adapter);

        topic = GSHelper.getSPData(this, "TOPIC");
        client = new PahoMqttClient().getMqttClient(getApplicationContext(), "tcp://" + GSHelper.getSPData(this, "HOST") + ":" + GSHelper.getSPData(this, "PORT"), GSHelper.getSPData(this, "CLIENT"), new PahoMqttClient.MyListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                subscribe();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                GSHelper.showToast(ListDevicesActivity.this, "Failed to Connect.");
            }
        });
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String device, MqttMessage message) {
                // getPosition gives -1 for an absent item, so a topic heard twice, such as
                // fleet/truck1, still makes only one row.
                if (adapter.getPosition(device) < 0) {
                    adapter.add(device);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });

        findViewById(R.id.btnChangeTopic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TopicDialog(ListDevicesActivity.this, topic, new TopicDialog.MyDialogListener() {
                    @Override
                    public void topic(String newTopic) {
                        try {
                            // An unsubscribe failure is only logged, and the switch to the new
                            // topic goes ahead anyway.
                            client.unsubscribe(topic);
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                        topic = newTopic;
                        subscribe();
                        GSHelper.saveSPData(ListDevicesActivity.this, "TOPIC", topic);
                        // Rows from the old filter are dropped so that the list shows only topics
                        // matching the new one.
                        adapter.clear();
                    }
                }).show();
            }
        });
    }

    /**
     * Subscribes to the current topic field at QoS 1; a failure is printed but not shown to the
     * user.
     */
    private void subscribe() {
        try {
            client.subscribe(topic, 1);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
