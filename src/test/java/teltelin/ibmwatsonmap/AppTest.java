package teltelin.ibmwatsonmap;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import teltelin.ibmwatsonmap.mqtt.Constants;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The order matches setup's arguments: host, port, topic, client id; with three values, the
     * client id field keeps what the screen shows.
     */
    private static final int[] FIELDS = {R.id.etHost, R.id.etPort, R.id.etTopic, R.id.client};
    private android.app.Application app = RuntimeEnvironment.getApplication();

    private SetupActivity setup(String... values) throws InterruptedException {
        // MqttAndroidClient binds to MqttService, so the bind is answered with the binder of a
        // real service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), Robolectric.setupService(MqttService.class).onBind(new Intent()));
        SetupActivity a = Robolectric.buildActivity(SetupActivity.class).setup().get();
        for (int i = 0; i < values.length; i++) {
            ((TextView) a.findViewById(FIELDS[i])).setText(values[i]);
        }
        // With no values, the screen is only opened and not submitted.
        if (values.length > 0) {
            a.findViewById(R.id.btnSubscribe).performClick();
        }
        // Polls up to 50 times at 100 ms, about 5 s, and stops early once the activity is
        // finishing or the subscribe button is visible.
        for (int i = 0; i < 50 && !a.isFinishing() && a.findViewById(R.id.btnSubscribe).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    private List<String> fields(SetupActivity a) {
        List<String> texts = new ArrayList<>();
        for (int id : FIELDS) {
            texts.add(((TextView) a.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private ListDevicesActivity openList() throws InterruptedException {
        // Submits the wildcard filter fleet/+ and checks that the next started intent targets
        // ListDevicesActivity before building it from that intent.
        Intent next = shadowOf(setup("127.0.0.1", "1883", "fleet/+")).getNextStartedActivity();
        assertEquals(ListDevicesActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ListDevicesActivity.class, next).setup().get();
    }

    private List<String> hear(ListDevicesActivity a, String... devices) throws Exception {
        // A separate blocking client with a generated id and no persistence acts as the publisher,
        // so its id cannot clash with the activity's client.
        MqttClient publisher = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), null);
        publisher.connect();
        ListView list = (ListView) a.findViewById(R.id.lvDevices);
        List<String> rows = new ArrayList<>();
        // Runs up to 50 rounds of 300 ms until the last device appears. Each round republishes
        // every device with an empty QoS 1 payload, because non-retained messages sent before the
        // subscription takes effect are not delivered, and then rereads all rows from scratch.
        for (int i = 0; i < 50 && !rows.contains(devices[devices.length - 1]); i++) {
            for (String device : devices) {
                publisher.publish(device, new byte[0], 1, false);
            }
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            rows.clear();
            for (int j = 0; j < list.getCount(); j++) {
                rows.add((String) list.getItemAtPosition(j));
            }
        }
        return rows;
    }

    @Test
    public void setupShowsDefaultsOrSavedValues() throws Exception {
        List<String> first = fields(setup());
        assertEquals(asList(Constants.MQTT_HOST, Constants.MQTT_PORT, Constants.PUBLISH_TOPIC), first.subList(0, 3));
        // A generated client id makes the field longer than the bare label.
        assertTrue(first.get(3).length() > "Client Id :".length());
        GSHelper.saveSPData(app, "HOST", "broker.local");
        // A saved empty port reads back as "", and the test expects the default port to be shown
        // again.
        GSHelper.saveSPData(app, "PORT", "");
        // The client id is expected to stay the same between two openings of the screen.
        assertEquals(asList("broker.local", Constants.MQTT_PORT, Constants.PUBLISH_TOPIC, first.get(3)), fields(setup()));
    }

    @Test
    public void blankFieldIsReportedAndNothingConnects() throws Exception {
        // Each case gives host, port, topic and the expected toast; whitespace counts as blank,
        // and host is checked before port, then topic, so the second case reports only the port.
        String[][] cases = {{" ", "1", "t", "Please enter Host name"}, {"h", "", "", "Please enter Port Number"}, {"h", "1", " ", "Please enter Topic"}};
        for (String[] c : cases) {
            SetupActivity a = setup(c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // A hidden progress bar shows that no connect attempt began.
            assertEquals(View.GONE, a.findViewById(R.id.llProgress).getVisibility());
        }
    }

    @Test
    public void subscribeSavesSettingsAndOpensDeviceList() throws Exception {
        openList();
        // Reopening the setup screen shows the values saved by the successful subscribe.
        assertEquals(asList("127.0.0.1", "1883", "fleet/+"), fields(setup()).subList(0, 3));
    }

    @Test
    public void connectOrSubscribeFailureRestoresButtonAndSavesNothing() throws Exception {
        // In a/#/b the # is not last, which makes it an invalid filter, so the subscribe fails and
        // the test expects the service connection to be released.
        setup("127.0.0.1", "1883", "a/#/b");
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // Nothing is expected to listen on port 1884, so the connect itself fails.
        SetupActivity a = setup("127.0.0.1", "1884", "t");
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnSubscribe).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llProgress).getVisibility());
        // An empty saved host shows that neither failure saved the settings.
        assertEquals("", GSHelper.getSPData(app, "HOST"));
    }

    @Test
    public void eachDeviceIsListedOnce() throws Exception {
        ListDevicesActivity a = openList();
        // The first call only waits until the subscription delivers messages.
        hear(a, "fleet/truck1");
        // truck1 is published in every round yet appears once.
        assertEquals(asList("fleet/truck1", "fleet/truck2"), hear(a, "fleet/truck1", "fleet/truck2"));
    }

    @Test
    public void changeTopicResubscribesSavesAndClearsList() throws Exception {
        ListDevicesActivity a = openList();
        hear(a, "fleet/truck1");
        a.findViewById(R.id.btnChangeTopic).performClick();
        TopicDialog dialog = (TopicDialog) ShadowDialog.getLatestDialog();
        // The dialog is prefilled with the current topic.
        assertEquals("fleet/+", dialog.et.getText().toString());
        dialog.et.setText("  ");
        dialog.yes.performClick();
        assertEquals("Topic can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The surrounding spaces are trimmed before the topic is saved and subscribed.
        dialog.et.setText(" dock/+ ");
        dialog.yes.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("dock/+", GSHelper.getSPData(app, "TOPIC"));
        // fleet/truck1 is still published, but only dock/2 matches the new filter, and the old row
        // was cleared.
        assertEquals(asList("dock/2"), hear(a, "fleet/truck1", "dock/2"));
    }
}
