/*
 * Represents a job schedule configuration as an OSLC bean. Its properties are a schedule type, an
 * optional hour and minute, a read-only server time zone, and an optional delay with its unit.
 * Each getter maps one field to a property in the jobs namespace and states how often it may
 * occur. The setters only store values and check nothing.
 */
package com.dorlenex.oslc.server.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexJobs.NAMESPACE_URI)
@OslcResourceShape(title = "Job Schedule Config Resource Shape", describes = DorlenexJobs.TYPE_JOB_SCHEDULE_CONFIG)
public class JobScheduleConfig extends AbstractResource {
    
  /**
   * Uses boxed types, so an optional property that was never supplied reads as null rather than
   * zero.
   */
  private String scheduleType;
  private Integer hour;
  private Integer minute;
  private String timeZone;
  private Long delay;
  private String delayUnit;
  
  /**
   * Declared to occur exactly once, so it is the one schedule property every instance is described
   * as having.
   */
  @OslcPropertyDefinition(DorlenexJobs.PROPERTY_SCHEDULE_TYPE)
  @OslcOccurs(Occurs.ExactlyOne)
  public String getScheduleType() {
    return scheduleType;
  }
  
  public void setScheduleType(String scheduleType) {
    this.scheduleType = scheduleType;
  }
  
  @OslcPropertyDefinition(DorlenexJobs.PROPERTY_HOUR)
  @OslcOccurs(Occurs.ZeroOrOne)
  public Integer getHour() {
    return hour;
  }
  
  public void setHour(Integer hour) {
    this.hour = hour;
  }

  @OslcPropertyDefinition(DorlenexJobs.PROPERTY_MINUTE)
  @OslcOccurs(Occurs.ZeroOrOne)
  public Integer getMinute() {
    return minute;
  }
  
  public void setMinute(Integer minute) {
    this.minute = minute;
  }
  
  /**
   * Marked read-only and described as the server time zone, so the value is supplied by the server
   * rather than chosen by the client.
   */
  @OslcReadOnly(true)
  @OslcDescription("The server time zone")
  @OslcValueType(ValueType.String)
  @OslcPropertyDefinition(DorlenexJobs.PROPERTY_TIME_ZONE)
  @OslcOccurs(Occurs.ExactlyOne)
  public String getTimeZone() {
    return timeZone;
  }
  
  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }
  
  /**
   * Delay and delayUnit are separate optional properties, and nothing here requires one whenever
   * the other is set.
   */
  @OslcPropertyDefinition(DorlenexJobs.PROPERTY_DELAY)
  @OslcOccurs(Occurs.ZeroOrOne)
  public Long getDelay() {
    return delay;
  }
  
  public void setDelay(Long delay) {
    this.delay = delay;
  }
  
  @OslcPropertyDefinition(DorlenexJobs.PROPERTY_DELAY_UNIT)
  @OslcOccurs(Occurs.ZeroOrOne)
  public String getDelayUnit() {
    return delayUnit;
  }
  
  public void setDelayUnit(String delayUnit) {
    this.delayUnit = delayUnit;
  }
}
