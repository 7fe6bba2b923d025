/*
 * Reads and writes a scheme's policy values through OslcSchemePolicyDbOperation, translating each
 * PolicyKey (friend identifier, resource type URI, link type URI) to and from an OslcSchemePolicy
 * row. getPolicies turns the rows into a key-to-value map. updatePolicies removes and then adds
 * policies inside one Windchill Transaction. removePolicies(String) deletes by scheme identifier
 * alone. URI key parts are written with toString and read back with URI.create, and a null key
 * part is left unset on write and comes back as null on read.
 */
package com.dorlenex.oslc.app.wc.server.process;

import com.dorlenex.oslc.app.wc.server.process.db.OslcSchemePolicy;
import com.dorlenex.oslc.app.wc.server.process.db.OslcSchemePolicyDbOperation;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStoreException;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.pom.Transaction;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class WindchillProcessSchemePolicyStore extends ProcessSchemePolicyStore {

  private final OslcSchemePolicyDbOperation schemePolicyDbOperation = new OslcSchemePolicyDbOperation();

  @Override
  public Map<PolicyKey, String> getPolicies(String schemeIdentifier) throws ProcessSchemeStoreException {
    Collection<OslcSchemePolicy> oslcSchemePolicies;
    try {
      oslcSchemePolicies = this.schemePolicyDbOperation.getSchemePolicies(schemeIdentifier);
    } catch (WTException e) {
      String message = MessageFormat.format("Could not get the policies for scheme {0}.", schemeIdentifier);
      throw new ProcessSchemeStoreException(message, e);
    }

    // Keys are built by getPolicyKey; if two rows produce equal keys, HashMap.put keeps the value
    // of the row read later.
    Map<PolicyKey, String> policies = new HashMap<>();
    for (OslcSchemePolicy oslcSchemePolicy : oslcSchemePolicies) {
      policies.put(getPolicyKey(oslcSchemePolicy), oslcSchemePolicy.getValue());
    }
    return policies;
  }

  @Override
  public void updatePolicies(String schemeIdentifier, Collection<PolicyKey> policiesToRemove, Map<PolicyKey, String> policiesToAdd)
      throws ProcessSchemeStoreException {
    // Both steps share this transaction, so a failure in either one leaves the store as it was
    // before the call.
    Transaction transaction = new Transaction();
    try {
      transaction.start();

      // Removal runs before addition, so a key listed in both arguments is removed before its new
      // row is stored.
      removePolicies(schemeIdentifier, policiesToRemove);
      addPolicies(schemeIdentifier, policiesToAdd);

      transaction.commit();
      // Clearing the reference after commit makes the finally block skip rollback; any exception
      // before this point, checked or unchecked, still reaches the rollback.
      transaction = null;
    } catch (WTPropertyVetoException | WTException e) {
      String message = MessageFormat.format("Could not update policies for scheme {0}.", schemeIdentifier);
      throw new ProcessSchemeStoreException(message, e);
    } finally {
      if (transaction != null) {
        transaction.rollback();
      }
    }
  }

  @Override
  public void removePolicies(String schemeIdentifier) throws ProcessSchemeStoreException {
    try {
      this.schemePolicyDbOperation.delete(schemeIdentifier);
    } catch (WTPropertyVetoException | WTException e) {
      String message = MessageFormat.format("An error occurred while deleting scheme {0}.", schemeIdentifier);
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  /**
   * Builds every row first and then stores them all in one store call; the scheme identifier goes
   * into each row's id, and null key parts are not set on the row.
   */
  private void addPolicies(String schemeIdentifier, Map<PolicyKey, String> policies) throws WTPropertyVetoException, WTException {
    WTCollection wtPolicies = new WTArrayList();
    for (Map.Entry<PolicyKey, String> policy : policies.entrySet()) {
      OslcSchemePolicy oslcSchemePolicy = new OslcSchemePolicy();
      oslcSchemePolicy.setId(schemeIdentifier);
      oslcSchemePolicy.setValue(policy.getValue());
      if (policy.getKey().getFriendIdentifier() != null) {
        oslcSchemePolicy.setFriendId(policy.getKey().getFriendIdentifier());
      }

      if (policy.getKey().getResourceType() != null) {
        oslcSchemePolicy.setResourceType(policy.getKey().getResourceType().toString());
      }

      if (policy.getKey().getLinkType() != null) {
        oslcSchemePolicy.setLinkType(policy.getKey().getLinkType().toString());
      }

      wtPolicies.add(oslcSchemePolicy);
    }
    this.schemePolicyDbOperation.store(wtPolicies);
  }

  /**
   * Issues one removePolicy call per key, all within the caller's transaction.
   */
  private void removePolicies(String schemeIdentifier, Collection<PolicyKey> policies) throws WTPropertyVetoException, WTException {
    for (PolicyKey key : policies) {
      this.schemePolicyDbOperation.removePolicy(schemeIdentifier, key);
    }
  }


  private PolicyKey getPolicyKey(OslcSchemePolicy oslcSchemePolicy) {
    String friendIdentifier = oslcSchemePolicy.getFriendId();
    URI resourceType = oslcSchemePolicy.getResourceType() == null ? null : URI.create(oslcSchemePolicy.getResourceType());
    URI linkType = oslcSchemePolicy.getLinkType() == null ? null : URI.create(oslcSchemePolicy.getLinkType());

    return new PolicyKey(friendIdentifier, resourceType, linkType);
  }
}
