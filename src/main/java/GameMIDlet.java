import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: loads the stage (or the last save), shows the game screen and runs its loop. */
public class GameMIDlet extends MIDlet {

    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            StageData.load();
            canvas = new GameCanvas();
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
        GameCanvas.setPaused(false);
    }

    protected void pauseApp() {
        GameCanvas.setPaused(true);
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
    }
}
