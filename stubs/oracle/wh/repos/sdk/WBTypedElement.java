/* Stand-in for the host design tool: a repository element with a data type (column, attribute, measure). */
package oracle.wh.repos.sdk;

public class WBTypedElement extends WBElement
{
  private String m_datatype;
  private int m_length;
  private int m_precision;
  private int m_scale;

  public WBTypedElement(String name, String datatype, int length, int precision, int scale)
  {
    super(name);
    m_datatype = datatype;
    m_length = length;
    m_precision = precision;
    m_scale = scale;
  }

  public String getDatatype()
  {
    return m_datatype;
  }

  public int getLength()
  {
    return m_length;
  }

  public int getPrecision()
  {
    return m_precision;
  }

  public int getScale()
  {
    return m_scale;
  }
}
