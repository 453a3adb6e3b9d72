package ch.wsl.batscope4.testing;

import ch.wsl.batscope4.api.util.PlatformUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Window;

/**
 * Answers a JavaFX dialog in tests as a user would: on the FX thread, finds the showing dialog,
 * fills its text fields and presses one of its buttons.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /**
     * Answers the next dialog that shows within 10 s, from a thread of its own: types the texts
     * into its text fields, in order, and presses the button.
     */
    public static void answer(ButtonType button, String... texts) {
        final Thread thread = new Thread(() -> {
            for (int tries = 0; tries < 200 && !PlatformUtils.runOnFxApplicationThreadWithResult(() -> press(button, texts)); tries++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static boolean press(ButtonType button, String[] texts) {
        for (Window window : Window.getWindows()) {
            final DialogPane pane = window.isShowing() ? (DialogPane) window.getScene().getRoot().lookup(".dialog-pane") : null;
            if (pane != null) {
                final List<Node> fields = new ArrayList<>(pane.lookupAll(".text-field"));
                for (int i = 0; i < texts.length; i++) {
                    ((TextField) fields.get(i)).setText(texts[i]);
                }
                ((Button) pane.lookupButton(button)).fire();
                return true;
            }
        }
        return false;
    }
}
