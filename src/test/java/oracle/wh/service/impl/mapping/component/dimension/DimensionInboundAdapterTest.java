package oracle.wh.service.impl.mapping.component.dimension;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DimensionInboundAdapterTest
{
  @Test
  public void matchValueFollowsStrategyAndKeepsOldPlainForm()
  {
    DimensionInboundAdapter adapter = new DimensionInboundAdapter();
    String xml = adapter.buildXMLMatchPropertyValue("U1_MAIN", "CITY_MAIN");
    assertEquals("U1_MAIN", adapter.getMatchValue(xml, "MATCH_BY_OBJECT_ID"));
    assertEquals("CITY_MAIN", adapter.getMatchValue(xml, "MATCH_BY_OBJECT_NAME"));
    assertEquals("U1_MAIN", adapter.getMatchValue(xml, "MATCH_BY_OBJECT_POSITION"));
    assertEquals("U7_PARENT_REF_TO_U9", adapter.getMatchValue("U7_PARENT_REF_TO_U9", "MATCH_BY_OBJECT_NAME"));
  }
}
