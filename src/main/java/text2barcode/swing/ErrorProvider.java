package text2barcode.swing;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * The Helper class for display the erroneous controls in edit forms.
 * 
 * <pre>
 * Marks erroneous controls with a special border and tooltip,
 * remembering their previous border and tooltip in a HashMap.
 * If controls.size = 0 there are no errors.
 * </pre>
 */
public class ErrorProvider {

    /** The Border of the controls with error */
    private static final Border BORDER_ERROR = BorderFactory.createLineBorder(Color.RED);
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
		"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
		    + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*"
		    + "(\\.[A-Za-z]{2,})$");

    public static class BorderPart{

	Border border;
	String oldToolTipText;

	public BorderPart(Border border, String oldToolTipText) {
	    this.border = border;
	    this.oldToolTipText = oldToolTipText;

	}
    }

    private final Map<JComponent, BorderPart> controls = new HashMap<JComponent, BorderPart>();

    /** Gets count of controls with error */
    public int size() {
	return controls.size();
    }

    /** Clears controls with error */
    public void clear() {
	    for (Map.Entry<JComponent, BorderPart> entry : controls.entrySet()) {
	    JComponent control = entry.getKey();
	    BorderPart part = entry.getValue();
	    control.setBorder(part.border);
	    control.setToolTipText(part.oldToolTipText);
	}
	controls.clear();
    }

    /** Gets the tooltip text the control had before the error was set */
    public String getError(JComponent control) {
	final BorderPart part = controls.get(control);
	if (part == null) {
	    return null;
	}
	return part.oldToolTipText;
    }

    public void setError(JComponent control, String error) {
	if (control == null) {
	    return;
	}

	Border oldBorder = control.getBorder();
	String oldToolTipText = control.getToolTipText();

	control.setBorder(BORDER_ERROR);
	control.setToolTipText(error);

	if (!controls.containsKey(control)) {
	    controls.put(control, new BorderPart(oldBorder, oldToolTipText));
	}
	
	control.requestFocus();
	log (control);
    }
    
    public boolean notIsEmail(JTextComponent txt, String error) {
	txt.setText (txt.getText().trim());
	if (!EMAIL_PATTERN.matcher(txt.getText()).matches()) {
	    setError(txt, error);
	    return true;
	}
	return false;
    }

    static void log (JComponent c) {
	Toast.makeToast(c, c.getToolTipText(), Toast.LENGTH_SHORT, Toast.Style.ERROR).show();
    }
    
}
