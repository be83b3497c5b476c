/*
 * Default MQTT host, port and topic strings that prefill the setup form's fields.
 */
package teltelin.ibmwatsonmap.mqtt;

public class Constants {

    /**
     * MQTT host
     */
    public static final String MQTT_HOST = "iot.eclipse.org";
    /**
     * MQTT port
     */
    public static final String MQTT_PORT = "1883";

    public static final String PUBLISH_TOPIC = "pld60b/SensortagType/VehicleSimulator";


}
