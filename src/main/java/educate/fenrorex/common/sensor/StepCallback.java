/*
 * Package-private channel from the step listeners to EduSensorService, carrying new counts and
 * resets.
 */
package educate.fenrorex.common.sensor;

interface StepCallback {

    void onStepChanged(int count);

    void onReset();
}
