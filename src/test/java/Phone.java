import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the real MIDlet headless in MicroEmulator, on its in-memory record store, and drives its
 * screens on the emulator's event thread, where the phone delivers keys and commands.
 */
final class Phone {

    static KikiKaikai midlet;

    private Phone() {
    }

    /** Starts the MIDlet afresh, as a new run on the phone, keeping the record store. */
    static KikiKaikai launch() {
        return launch(false);
    }

    /** Launches on an empty record store and waits past the splash for the title screen. */
    static TitleCanvas freshTitle() {
        launch(true);
        return waitFor(TitleCanvas.class);
    }

    private static KikiKaikai launch(boolean newStore) {
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
            if (current() instanceof StageCanvas) {
                ((StageCanvas) current()).running = false;
            }
            ui(midlet::exitGame);
        }
        if (newStore) {
            try {
                RecordStore.deleteRecordStore("taito.kikai");
            } catch (Exception e) {
            }
        }
        // A new run on the phone starts a new VM, so the player must not keep the old MIDlet.
        SoundPlayer.instance = null;
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "KikiKaikai"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        midlet = (KikiKaikai) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static <T> T waitFor(final Class<T> type) {
        until("screen " + type.getName(), 10000, () -> type.isInstance(current()));
        return type.cast(current());
    }

    static void until(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the action on the emulator's event thread and waits for it; its failure fails the test. */
    static void ui(final Runnable action) {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("event thread stalled", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    static void command(final Displayable screen, final Command command) {
        ui(() -> ((CommandListener) screen).commandAction(command, screen));
    }

    static void select(final List list, final int index) {
        ui(() -> {
            list.setSelectedIndex(index, true);
            ((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
        });
    }

    static void titleKey(final TitleCanvas title, final int key) {
        ui(() -> title.keyPressed(key));
    }

    static void press(final StageCanvas stage, final int key) {
        ui(() -> stage.keyPressed(key));
    }

    static void release(final StageCanvas stage, final int key) {
        ui(() -> stage.keyReleased(key));
    }

    /** From the title: the left soft key, then the main menu's entry at index. */
    static void menu(int index) {
        titleKey(waitFor(TitleCanvas.class), -6);
        select(waitFor(GameMenu.class), index);
    }

    static String[] entries(List list) {
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getString(i);
        }
        return items;
    }

    /** What the action, and any thread meanwhile, prints to standard output. */
    static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }
}
