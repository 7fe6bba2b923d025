/*
 * Backs the abstract SettingStore with Windchill database rows by passing each read, write and
 * delete to one OslcServerSettingDbOperation created at construction. Every WTException is wrapped
 * in a SettingStoreException whose message names the action and the key, and also the product
 * identifier when one is given. Callers therefore deal only with the store's own exception type.
 */
package com.dorlenex.oslc.app.wc.server.admin;

import com.dorlenex.oslc.app.wc.server.admin.db.OslcServerSettingDbOperation;
import com.dorlenex.oslc.server.SettingStore;
import com.dorlenex.oslc.server.SettingStoreException;

import java.text.MessageFormat;
import java.util.Optional;

import wt.util.WTException;

public class WindchillSettingStore extends SettingStore {

   private final OslcServerSettingDbOperation db;
   
   public WindchillSettingStore() {
      this.db = new OslcServerSettingDbOperation();
   }

   @Override
   protected Optional<String> getValue(String key, Optional<String> productIdentifier) throws SettingStoreException {
      try {
         // The database layer returns null for a missing setting, and Optional.ofNullable turns
         // that into an empty Optional rather than an error.
         return Optional.ofNullable(db.getValue(key, productIdentifier));
      } catch (WTException e) {
         throw settingStoreExceptionFor("get", key, productIdentifier, e);
      }
   }

   @Override
   protected void setValue(String key, String value, Optional<String> productIdentifier) throws SettingStoreException {
      try {
         db.save(key, value, productIdentifier);
      } catch (WTException e) {
         throw settingStoreExceptionFor("set", key, productIdentifier, e);
      }
   }

   @Override
   protected void delete(String key, Optional<String> productIdentifier) throws SettingStoreException  {
      try {
         db.delete(key, productIdentifier);
      } catch (WTException e) {
         throw settingStoreExceptionFor("delete", key, productIdentifier, e);
      }
   }

   /**
    * Example: action "set", key "k" and product "p" give "Could not set server setting k for
    * product p". An empty product drops the "for product" part.
    */
   private SettingStoreException settingStoreExceptionFor(String action, String key, Optional<String> product, Exception cause) {
      if (product.isPresent()) {
         return new SettingStoreException(MessageFormat.format("Could not {0} server setting {1} for product {2}", action, key, product.get()), cause);
      } else {
         return new SettingStoreException(MessageFormat.format("Could not {0} server setting {1}", action, key), cause);
      }
   }
}
