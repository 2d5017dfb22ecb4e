/*
 * Drives the activation gate at the top of map 1 end to end against a local HTTP server on port
 * 8766, which ActivationServer starts once for the class. Each test sets the reply with
 * ActivationServer.answer, walks the hero to the gate, confirms, waits for the request to answer,
 * then checks ActivationScreen.message. The @After method sets the reply back to unpaid and clears
 * activated, so every test starts locked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import activation.ActivationServer;

import com.sun.net.httpserver.HttpServer;

/** The gate before map 1's ending, with the stand-in on the port test.jad's Activation-URL names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // a registered answer sticks until the next reply
public class ActivationTest extends GameHarness {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ActivationServer.start(8766);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @After
    public void unpaid() {
        ActivationServer.answer(ActivationServer.UNPAID);
        ActivationScreen.activated = false;
    }

    /** Title item 0 (new game) or 1 (continue), then up into the event zone at the top of map 1. */
    static void walkToTheGate(int item) {
        // Enters map 1 at 160, 80, waits up to 400 frames for scene 4, then walks with key -1 from
        // 160, 60.
        WorldTest.enterPlay(item);
        GameCanvas.startMapTransition(1, 160, 80, 1, false);
        stepUntil(4, 400);
        EventTest.walkInto(160, 60, -1);
    }

    /** At the panel: confirm, then frames until the request has answered. */
    static void confirm() throws InterruptedException {
        // Waits for scene 29, the panel, before key -6 confirms.
        stepUntil(29, 20);
        tap(-6);
        // Up to 300 frames, each followed by a 10 ms sleep (about three seconds in all), give the
        // network request time to answer while frames keep running.
        for (int i = 0; i < 300 && ActivationScreen.dialogActive; i++) {
            step(1);
            Thread.sleep(10);
        }
    }

    @Test
    public void theWaitingMessageShowsEveryLine() {
        Graphics graphics = Image.createImage(240, 320).getGraphics();
        // Each line is the font height plus one pixel. The text splits at '|' into an empty line,
        // text, an empty line and text: four lines in all.
        int line = graphics.getFont().getHeight() + 1;
        assertEquals(4 * line, ActivationScreen.drawWrappedText(graphics, "|\u8bf7\u7a0d\u7b49||\u6e38\u620f\u6fc0\u6d3b\u4e2d...", 0,
                new int[]{0, 0, 240, 320}, 17, 0));
    }

    @Test
    public void noPropertyFailsLikeUnpaid() throws Exception {
        // Reflection reaches MicroEmulator's loaded JAD attributes, so the Activation-URL property
        // can be removed for this test only.
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        Attributes props = ((Manifest) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes();
        Object url = props.remove(new Attributes.Name("Activation-URL"));
        ActivationServer.answer(ActivationServer.PAID); // not reached with no URL
        try {
            walkToTheGate(0);
            confirm();
            assertEquals(ActivationScreen.msgFailed, ActivationScreen.message);
        } finally {
            // The property is put back even when the test fails, because later tests need the URL.
            props.put(new Attributes.Name("Activation-URL"), url);
        }
    }

    @Test
    public void paidGoesOnPastTheGateAndARestartDoesNotAsk() throws Exception {
        ActivationServer.answer(ActivationServer.PAID);
        walkToTheGate(0);
        confirm();
        assertEquals(ActivationScreen.msgCharged, ActivationScreen.message);
        tap(-7);
        stepUntil(28, 5);
        // After the charged message, key -7 leads to scene 28. The test then clears activated and
        // reinitialises the game, so reaching 28 again from a continue shows the pass comes from
        // what the restart reads back, not from the in-memory flag.
        ActivationScreen.activated = false;
        new Initializer();
        GameCanvas.changeScene(2);
        walkToTheGate(1);
        stepUntil(28, 5);
    }

    @Test
    public void registeredIsFree() throws Exception {
        ActivationServer.answer(ActivationServer.REGISTERED);
        walkToTheGate(0);
        confirm();
        assertEquals(ActivationScreen.msgFree, ActivationScreen.message);
    }

    @Test
    public void unpaidFailsAndBackGoesToTheTitle() throws Exception {
        walkToTheGate(0);
        confirm();
        assertEquals(ActivationScreen.msgFailed, ActivationScreen.message);
        // A touch at 220, 280 on the failure message returns to the title, scene 2.
        touch(220, 280);
        assertEquals(2, GameCanvas.sceneId);
    }
}
