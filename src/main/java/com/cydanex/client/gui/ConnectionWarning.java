/*
 * Shows a connection error message in a vertically stacked panel: an HTML editor pane inside a
 * scroll pane, with an OK button below it. The constructor fills the pane with placeholder text.
 * setStatus then rebuilds the message from the live and stored retry counts and from any known
 * server ports. Pressing OK logs the click and calls the callback registered through
 * setButtonPressedCallback; if none is registered, the click is only logged.
 */
package com.cydanex.client.gui;

import com.cydanex.autolog.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class ConnectionWarning extends javax.swing.JPanel
{
  private static final Logger log = Logger.getLogger(ConnectionWarning.class);

        /**
         * The owner implements this to learn that OK was pressed; Swing calls the button's
         * listener on the event dispatch thread.
         */
        public interface DialogButtonPressed
        {
        	public void buttonPressed();
        }

        /**
         * Stays null until setButtonPressedCallback is called, and the OK listener checks for
         * null, so a click before then only logs.
         */
        private DialogButtonPressed buttonPressedCallback = null;
        


  public ConnectionWarning()
  {
    scrollPane          = new JScrollPane();
    messagePane         = new JEditorPane();
    okButton            = new JButton();
    setBackground(new java.awt.Color(216, 216, 216));
    setBorder(BorderFactory.createEtchedBorder());
    setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

    messagePane.setBackground(new java.awt.Color(216, 216, 216));
    messagePane.setBorder(null);
    messagePane.setContentType("text/html");
    messagePane.setEditable(false);
    messagePane.setFont(new java.awt.Font("Tahoma", 0, 12));
    // Placeholder text, shown until setStatus replaces the whole document.
    messagePane.setText("<html>\n\r  <head></head>\n  <body style=\"font-size:11pt\">\n    <center><strong>Connection error</strong></center>\n    <p>There were problems fetching data. Please check:</p>\n    <ul>\n      <li>Maybe this</li>\n      <li>Maybe that</li>\n    </ul>\n  </body>\n</html>\r\n"
    );

    scrollPane.setViewportView(messagePane);

    add(scrollPane);

    okButton.setText("OK");
    okButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        log.info("Button clicked");
        if(buttonPressedCallback != null) {
        	buttonPressedCallback.buttonPressed();
        }
      }
    });
    add(okButton);
    
    setOpaque(true);
    messagePane.setOpaque(true);
  }
  
  public void setButtonPressedCallback(DialogButtonPressed callback) {
	  buttonPressedCallback = callback;
  }
  
  /**
   * A retry count of 2 or more marks that feed, live or stored, as failing, and the first sentence
   * names each failing feed. When neither count reaches 2, only a fallback line is shown. Each
   * call rebuilds the complete HTML and replaces the pane's text.
   */
  public final void setStatus(int liveRetries, int storedRetries, int liveServerPort, int storedServerPort) {
	  String html = "<html><head></head><body style=\"font-size:11pt\">\n";
	  if(liveRetries < 2 && storedRetries < 2) {
		  html += "<p>This should not happen.</p>";
	  } else {
		  html += "<center><strong>Connection error</strong></center>\n";
	  
		  html += "<p>There were problems receiving";
		  if(liveRetries >= 2) {
			  html += " live";
		  }
		  if(liveRetries >= 2 && storedRetries >= 2) {
			  html += " and";
		  }
		  if(storedRetries >= 2) {
			  html += " stored";
		  }
		  html += " data.</p>";
		  html += "<p>Please check";
		  
		  // Port advice is given only for the exact pairs (2,2), (2,0) and (0,2); other counts,
		  // such as 3 and 0, get the general sentence.
		  if((liveRetries == 2 && storedRetries == 2) || 
				  (liveRetries == 2 && storedRetries == 0) ||
				  (liveRetries == 0 && storedRetries == 2)) {
			  
			  // One or two connections (live or stored)
			  if(liveServerPort >= 0 || storedServerPort >= 0) {
				  // A negative port counts as unknown; with live 5000 and stored -1 the suffix
				  // becomes " can be used: 5000", which reads as "port can be used: 5000" in the
				  // list item.
				  String ports = "";
				  if(liveServerPort >= 0 && storedServerPort >= 0) {
					  // The leading "s" turns the word "port" in the list item into "ports" when
					  // both ports are known.
					  ports = "s can be used: " + liveServerPort + ", " + storedServerPort;
				  } else {
						  ports = " can be used: " + ((liveServerPort >= 0) ? liveServerPort : storedServerPort);
				  }
				  
				  html += ":</p><ul>\n" +
						  "  <li>That your internet connection is working properly.</li>\n" +
					      "  <li>That the following port" + ports + " (may be closed due to a firewall)</li>\n" +
					      "</ul>\n" +
					      "<p>If the issue cannot be resolved, you should be able to watch the event later in replay mode.</p>";
		      
			  } else {
				  // No information about ports
				  
				  html += " that your internet connection is working properly.</p>";

			  }
			  
			  
		  } else {

		  // All other: General info
		  html += " that your internet connection is working properly.</p>";
		  }
	  }
	    // The body is closed on every branch, so the pane always receives a complete document.
	    html += "</body></html>";
	    messagePane.setText(html);
  }

  private javax.swing.JButton okButton;
  private javax.swing.JEditorPane messagePane;
  private javax.swing.JScrollPane scrollPane;
}
