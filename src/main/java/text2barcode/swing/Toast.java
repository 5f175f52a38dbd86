package text2barcode.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Toast {

	public static final int LENGTH_SHORT = 3000;
	public static final int LENGTH_LONG = 6000;

	public static enum Style {
		NORMAL,
		SUCCESS,
		ERROR
	};

	public static final Color ERROR_RED = new Color(121, 0, 0);
	public static final Color SUCCESS_GREEN = new Color(22, 127, 57);
	public static final Color NORMAL_BLACK = new Color(0, 0, 0);

	private final float MAX_OPACITY = 0.8f;
	private final float OPACITY_INCREMENT = 0.05f;
	private final int FADE_REFRESH_RATE = 20;
	private final int WINDOW_RADIUS = 15;
	private final int CHARACTER_LENGTH = 20;

	private final JDialog mToast;
	private Component mOwner;
	private String mText;
	private int mDuration;
	private Color mBackgroundColor = Color.BLACK;
	private Color mForegroundColor = Color.WHITE;

	/**
	 * Creates a toast for the given owner component.
	 * 
	 * @param owner
	 *            component the toast is shown relative to
	 */
	public Toast(Component owner) {
		mToast = new JDialog(ownerWindow(owner));
		mOwner = owner;
	}

	static Window ownerWindow(Component c) {
		if (c == null)
			return null;

		if (c instanceof JFrame)
			return (JFrame) c;
		else if (c instanceof JDialog)
			return (JDialog) c;

		return SwingUtilities.getWindowAncestor(c);
	}

	/**
	 * Create the GUI. This method is called by the dispatcher right before
	 * fadeIn(), so that calling methods (setBackground) before show() could
	 * have an impact.
	 */
	private void createGUI() {
		// Create GUI here...creating GUI in constructor could be
		// consuming more resources.
		mToast.setLayout(new GridBagLayout());
		mToast.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Change the window shape when the size changes.
				mToast.setShape(new RoundRectangle2D.Double(0, 0, mToast.getWidth(), mToast.getHeight(), WINDOW_RADIUS,
						WINDOW_RADIUS));
			}
		});
		mToast.setAlwaysOnTop(true);
		mToast.setUndecorated(true);
		mToast.setFocusableWindowState(false);
		mToast.setModalityType(Dialog.ModalityType.MODELESS);
		mToast.getContentPane().setBackground(mBackgroundColor);
		JLabel label = new JLabel(mText);
		label.setForeground(mForegroundColor);
		label.setFont(new Font("Dialog", Font.BOLD, 12));
		final int width = label.getPreferredSize().width + 20;
		final int height = 25;
		mToast.setSize(width, height);
		mToast.add(label);
	}

	private void fadeIn() {
		// Fade in effect
		final Timer timer = new Timer(FADE_REFRESH_RATE, null);
		timer.setRepeats(true);
		timer.addActionListener(new ActionListener() {
			private float opacity = 0f;

			public void actionPerformed(ActionEvent e) {
				opacity += OPACITY_INCREMENT;
				mToast.setOpacity(Math.min(opacity, MAX_OPACITY));
				if (opacity >= MAX_OPACITY) {
					timer.stop();
				}
			}
		});
		mToast.setOpacity(0.0f);
		timer.start();
		mToast.setLocationRelativeTo(mOwner);
		mToast.setVisible(true);
	}

	private void fadeOut() {
		// Fade out effect
		final Timer timer = new Timer(FADE_REFRESH_RATE, null);
		timer.setRepeats(true);
		timer.addActionListener(new ActionListener() {
			private float opacity = MAX_OPACITY;

			public void actionPerformed(ActionEvent e) {
				opacity -= OPACITY_INCREMENT;
				mToast.setOpacity(Math.max(opacity, 0));
				if (opacity <= 0.0f) {
					timer.stop();
					mToast.setVisible(false);
					mToast.dispose();
				}
			}
		});
		mToast.setOpacity(MAX_OPACITY);
		timer.start();
	}

	/**
	 * Show the toast.
	 */
	public void show() {
		Service.getService().queue.add(this);
	}

	public void setText(String text) {
		mText = text;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setBackground(Color backgroundColor) {
		mBackgroundColor = backgroundColor;
	}

	public void setForeground(Color foregroundColor) {
		mForegroundColor = foregroundColor;
	}

	/**
	 * Create a toast with default duration.
	 * 
	 * @return Returns a toast to show().
	 */
	public static Toast makeToast(Component owner, String text) {
		return makeToast(owner, text, LENGTH_SHORT);
	}

	/**
	 * Create a toast with default duration.
	 * 
	 * @param style
	 *            style of toast background.
	 * @return Returns a toast to show().
	 */
	public static Toast makeToast(Component owner, String text, Style style) {
		return makeToast(owner, text, LENGTH_SHORT, style);
	}

	/**
	 * Create a toast
	 * 
	 * @param duration
	 *            in milliseconds
	 * @return Returns a toast to show().
	 */
	public static Toast makeToast(Component owner, String text, int duration) {
		return makeToast(owner, text, duration, Style.NORMAL);
	}

	/**
	 * Create a toast
	 * 
	 * @param duration
	 *            in milliseconds
	 * @param style
	 *            style of toast background.
	 * @return Returns a toast to show().
	 */
	public static Toast makeToast(Component owner, String text, int duration, Style style) {
		Toast toast = new Toast(owner);
		toast.mText = text;
		toast.mDuration = duration;
		if (style == Style.SUCCESS) {
			toast.mBackgroundColor = SUCCESS_GREEN;
		}
		if (style == Style.ERROR) {
			toast.mBackgroundColor = ERROR_RED;
		}
		if (style == Style.NORMAL) {
			toast.mBackgroundColor = NORMAL_BLACK;
		}
		return toast;
	}

	/**
	 * Singleton that queues the toasts and hands them to a fixed set of
	 * dispatcher threads.
	 */
	private static class Service {
		private static Service _instance;
		private LinkedBlockingQueue<Toast> queue = new LinkedBlockingQueue<>();
		private Dispatchers[] mDispatchers = new Dispatchers[3];

		/**
		 * Starts the threads after stopping any running threads. This is called
		 * automatically, but if you call stop(), you should also call this to
		 * get the service back up and running.
		 */
		public void start() {
			stop();
			for (int i = 0; i < mDispatchers.length; ++i) {
				mDispatchers[i] = new Dispatchers(queue); // restart
				mDispatchers[i].start();
			}
		}

		/**
		 * Stops the dispatchers, if they are running.
		 */
		public void stop() {
			for (int i = 0; i < mDispatchers.length; ++i) {
				if (mDispatchers[i] != null) {
					mDispatchers[i].interrupt();
					mDispatchers[i] = null;
				}
			}
		}

		/**
		 * Returns an instance of the service.
		 */
		public static Service getService() {
			if (_instance == null) {
				_instance = new Service();
				_instance.start();
			}
			return _instance;
		}
	}

	/**
	 * The dispatcher.
	 */
	private static class Dispatchers extends Thread {

		private final BlockingQueue<Toast> queue;
		private volatile boolean quit = false;

		private Dispatchers(BlockingQueue<Toast> queue) {
			this.queue = queue;
			setPriority(Thread.MIN_PRIORITY);
			setDaemon(true);
		}

		@Override
		public void interrupt() {
			quit = true;
			super.interrupt();
		}

		@Override
		public void run() {
			while (true) {
				Toast t;
				try {
					t = queue.take();
				} catch (InterruptedException ex) {
					if (quit) {
						return;
					}
					continue;
				}
				try {
					// The dialog is built, shown and faded on the event thread.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							t.createGUI();
							t.fadeIn();
						}
					});
					Thread.sleep(t.mDuration);
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							t.fadeOut();
						}
					});
				} catch (Exception ignore) {
				}
			}
		}
	}

	public static void main(String... args) {

		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(new Dimension(500, 300));

		final JButton b = new JButton("Toast!");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Toast.makeToast(frame, "Annotations were successfully saved.", 1000).show();
			}
		});
		frame.add(b);
		frame.setVisible(true);

	}

}
