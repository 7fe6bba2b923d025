/*
 * Defines the jobs vocabulary in the same way as the feedback one: one namespace, with property
 * and type URIs formed by appending local names. It is a singleton reached through getInstance and
 * qname. The nested GenericEntities turns JobConfig collections into response collections wrapped
 * in a JAX-RS GenericEntity, so the full generic type stays visible when the response is written.
 */
package com.dorlenex.oslc.server.model;

import com.dorlenex.oslc.core.model.Namespace;

import java.util.Collection;

import jakarta.ws.rs.core.GenericEntity;
import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

public class DorlenexJobs extends Namespace {

  public static final String NAMESPACE_URI = "http://www.dorlenex.com/ns/jobs#";
  public static final String NAMESPACE_PREFIX = "dorlenex_jobs";

  public static final String TYPE_JOB_CONFIG = NAMESPACE_URI + "JobConfig";
  public static final String TYPE_JOB_SCHEDULE_CONFIG = NAMESPACE_URI + "JobScheduleConfig";
  
  public static final String PROPERTY_SCHEDULE = NAMESPACE_URI + "schedule";
  public static final String PROPERTY_SCHEDULE_TYPE = NAMESPACE_URI + "scheduleType";
  public static final String PROPERTY_TIME_ZONE = NAMESPACE_URI + "timeZone";
  public static final String PROPERTY_HOUR = NAMESPACE_URI + "hour";
  public static final String PROPERTY_MINUTE = NAMESPACE_URI + "minute";
  public static final String PROPERTY_DELAY = NAMESPACE_URI + "delay";
  public static final String PROPERTY_DELAY_UNIT = NAMESPACE_URI + "delayUnit";

  private static final DorlenexJobs INSTANCE = new DorlenexJobs();
  
  public static DorlenexJobs getInstance() {
    return INSTANCE;
  }

  public static QName qname(String localPart) {
    return getInstance().getQName(localPart);
  }

  private DorlenexJobs() {
    super(NAMESPACE_URI, NAMESPACE_PREFIX);
  }

  public static class GenericEntities {
  
    /**
     * Passes the collection's size as the total count and null for the remaining arguments, so
     * three configs are reported with a count of 3.
     */
    private static <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> collection) {
      return new ResponseInfoCollection<T>(collection, null, collection.size(), (String) null);
    }
    
    public static GenericEntity<ResponseInfoCollection<JobConfig>> forJobConfig(Collection<JobConfig> configs) {
      return forJobConfig(createResponseInfo(configs));
    }
    
    public static GenericEntity<ResponseInfoCollection<JobConfig>> forJobConfig(ResponseInfoCollection<JobConfig> configs) {
      // The empty anonymous subclass records the complete parameterized type, which a plain
      // generic object would lose at runtime.
      return new GenericEntity<ResponseInfoCollection<JobConfig>>(configs) {};
    }
    
    private GenericEntities() {
    }
  }
}
