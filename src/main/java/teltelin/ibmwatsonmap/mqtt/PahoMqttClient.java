/*
 * Creates a Paho Android client for a broker URL and client id, and starts an asynchronous connect
 * with default options whose result goes to the caller's listener. The client is returned even
 * when connect throws, so only the listener tells the caller whether it connected.
 */
package teltelin.ibmwatsonmap.mqtt;

import android.content.Context;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttException;

public class PahoMqttClient {

    public MqttAndroidClient getMqttClient(Context context, String brokerUrl, String clientId, MyListener listener) {
        MqttAndroidClient client = new MqttAndroidClient(context, brokerUrl, clientId);
        try {
            client.connect(null, listener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        return client;
    }

    public interface MyListener extends IMqttActionListener {
    }
}
