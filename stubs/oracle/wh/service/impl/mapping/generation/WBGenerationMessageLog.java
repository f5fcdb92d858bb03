/* Stand-in for the host design tool: the log that collects generation and expansion messages. */
package oracle.wh.service.impl.mapping.generation;

import java.util.Vector;

public class WBGenerationMessageLog
{
  public static final int WARNING = 1;
  public static final int ERROR = 2;

  private static final String[] SEVERITIES = {"INFO", "WARNING", "ERROR"};

  private Vector m_messages = new Vector();

  public void addMessage(int severity, int messageId, String[] args)
  {
    StringBuffer text = new StringBuffer(SEVERITIES[severity] + " " + messageId);
    for (int i = 0; args != null && i < args.length; i++)
      text.append(i == 0 ? ": " : ", ").append(args[i]);
    m_messages.addElement(text.toString());
  }

  public void error(int messageId, String[] args)
  {
    addMessage(ERROR, messageId, args);
  }

  public void warn(int messageId, String[] args)
  {
    addMessage(WARNING, messageId, args);
  }

  /** The messages in the order they came, as "SEVERITY id: arg, arg". */
  public Vector getMessages()
  {
    return m_messages;
  }
}
