/*
 * Saves and loads a job's schedule configuration as one JSON string in the server settings, keyed
 * by job id. store writes only the fields that are set, and load reads back whatever is present.
 * So a field that is null on store stays unset after load. JSON errors on either side are rethrown
 * as SettingStoreException.
 */
package com.dorlenex.oslc.server.internal.core.jobs;

import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.oslc.server.model.JobScheduleConfig;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.util.Optional;

public class JobScheduleConfigStore {
   
   private static final String TYPE = "type";
   private static final String HOUR = "hour";
   private static final String MINUTE = "minute";
   private static final String DELAY = "delay";
   private static final String DELAY_UNIT = "unit";

   private static String getSettingsKey(String id) {
      // For example, the id "cleanup" gives the key "JobScheduleConfig-cleanup".
      return "JobScheduleConfig-" + id;
   }
   
   public static Optional<JobScheduleConfig> load(String jobId) throws SettingStoreException {
      try {
         Optional<String> settingsValue = Settings.server().getString(getSettingsKey(jobId));
         // When no entry is stored, empty is returned rather than a default config.
         if (settingsValue.isPresent()) {
            try (JsonReader reader = Json.createReader(new StringReader(settingsValue.get()))) {
               JsonObject object = reader.readObject();
               
               JobScheduleConfig config = new JobScheduleConfig();
               // Missing text fields come back as null, and missing numbers are simply not set on
               // the config.
               config.setScheduleType(object.getString(TYPE, null));
               Optional.ofNullable(object.getJsonNumber(HOUR)).ifPresent(value -> config.setHour(value.intValue()));
               Optional.ofNullable(object.getJsonNumber(MINUTE)).ifPresent(value -> config.setMinute(value.intValue()));
               Optional.ofNullable(object.getJsonNumber(DELAY)).ifPresent(value -> config.setDelay(value.longValue()));
               config.setDelayUnit(object.getString(DELAY_UNIT, null));

               return Optional.of(config);
            }
         }

         return Optional.empty();
         
      } catch (JsonException e) {
         throw new SettingStoreException("Failed to read job configuration: " + jobId, e);
      }
   }

   public static void store(String jobId, JobScheduleConfig config) throws SettingStoreException {
      try {
         JsonObjectBuilder builder = Json.createObjectBuilder();
         Optional.ofNullable(config.getScheduleType()).ifPresent(value -> builder.add(TYPE, value));
         // Example: hour 3, minute 30 and all other fields null give {"hour":3,"minute":30}.
         Optional.ofNullable(config.getHour()).ifPresent(value -> builder.add(HOUR, value.intValue()));
         Optional.ofNullable(config.getMinute()).ifPresent(value -> builder.add(MINUTE, value.intValue()));
         Optional.ofNullable(config.getDelay()).ifPresent(value -> builder.add(DELAY, value.longValue()));
         Optional.ofNullable(config.getDelayUnit()).ifPresent(value -> builder.add(DELAY_UNIT, value));
         
         // The whole object is written as one value, so each store replaces every field of the
         // earlier entry, including fields that are now null.
         final String settingsValue = builder.build().toString();
         Settings.server().setString(getSettingsKey(jobId), settingsValue);

      } catch (JsonException e) {
         throw new SettingStoreException("Failed to store job settings: " + jobId, e);
      }
   }

   /**
    * Only static methods are offered, so no instance is made.
    */
   private JobScheduleConfigStore() {
      super();
   }

}
