package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.dallania.privacy.PrivacyDialog;
import com.dallania.privacyagent.R;
import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.privacy.BasePrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * Starts the app the way Android does, with Robolectric as the host: the Application from the
 * manifest, the launcher activity against the privacy server stand-in, agreeing in its dialog,
 * then the activity it starts. It prints the dialog and what Unity receives.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The host's main loop: runs the main looper until the condition holds (10 s at most).
     */
    public static boolean runLooperUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void start() throws Exception {
        PrivacyServer.start();
        BasePrivacyActivity gate = Robolectric.buildActivity(BasePrivacyActivity.class).setup().get();
        runLooperUntil(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.tv_note, R.id.tv_privacy_tips, R.id.btn_exit, R.id.btn_enter}) {
            System.out.println("privacy dialog: " + ((TextView) dialog.findViewById(id)).getText());
        }
        System.out.println("agree");
        dialog.findViewById(R.id.btn_enter).performClick();
        Intent next = shadowOf(gate).getNextStartedActivity();
        System.out.println("started: " + next.getComponent().getClassName() + ", gate finished: " + gate.isFinishing());
        Robolectric.buildActivity(BasePlayerActivity.class, next).setup();
        runLooperUntil(() -> ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.contains("recvAndroidAgentCreated")));
        ShadowLog.getLogsForTag("Unity").forEach(log -> System.out.println("Unity: " + log.msg));
    }
}
