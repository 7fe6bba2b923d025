package com.dorlenex.oslc.app.wc.server.oauth.db;

import java.beans.PropertyChangeEvent;

import wt.util.WTPropertyVetoException;

/**
 * Persistent attributes of an OSLC consumer: name, consumerKey, secret, provisional,
 * trusted, archived, functionalRoleId and functionalUser.
 **/
public abstract class _OslcConsumer
   extends wt.fc.WTObject
   implements java.io.Externalizable
{


   static final long serialVersionUID = 1;
   static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.oauth.db.dbResource";
   /**
    * CLASSNAME names the concrete OslcConsumer, not this abstract class. Introspection lookups,
    * display names in veto messages and getConceptualClassname all resolve against the subclass.
    */
   static final String CLASSNAME = OslcConsumer.class.getName();

   // attribute names
   public static final String NAME = "name";
   /**
    * These strings are property keys for introspection and PropertyChangeEvent. The
    * persistent-store writeExternal and readExternal repeat the same names as literals, so
    * renaming an attribute means changing both places.
    */
   public static final String CONSUMER_KEY = "consumerKey";
   public static final String SECRET = "secret";
   public static final String PROVISIONAL = "provisional";
   public static final String TRUSTED = "trusted";
   public static final String ARCHIVED = "archived";
   public static final String FUNCTIONAL_ROLE_ID = "functionalRoleId";
   public static final String FUNCTIONAL_USER = "functionalUser";




//  name


////////////////////////////////////////////////////////////
// name's Getter Method
////////////////////////////////////////////////////////////
   /**
    *This is the name 's Getter Method
    *Name of the OSLC consumer.
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Must not be null or empty
    *</UL>
    * <H3>Implementation Notes</H3>
    *<TABLE CELLPADDING=3 CELLSPACING=0 BORDER=2 BGCOLOR=#ffffff><TBODY><TR><TD>&nbsp;</TD><TD><B>Upper Limit</B></TD><TD><B>200</B></TD></TR></TBODY></TABLE>
    * @return name.
    **/

   public String getName()
   {
      return name;
   }


////////////////////////////////////////////////////////////
// name's Setter Method
////////////////////////////////////////////////////////////
   /**
    *This is the Setter Method for the name attribute.
    *Name of the OSLC consumer.
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Must not be null or empty
    *</UL>
    * <H3>Implementation Notes</H3>
    *<TABLE CELLPADDING=3 CELLSPACING=0 BORDER=2 BGCOLOR=#ffffff><TBODY><TR><TD>&nbsp;</TD><TD><B>Upper Limit</B></TD><TD><B>200</B></TD></TR></TBODY></TABLE>
    * @param name.
    * @throws wt.util.WTPropertyVetoException.
    **/

   public void setName(String name) throws wt.util.WTPropertyVetoException
   {
      // Validation runs before assignment, so a vetoed value leaves the field unchanged. The event
      // passed with the veto carries both the old and the new value.
      nameValidate(name);
      this.name = name;
   }


   /**
    *This is the name 's validate helper method..
    *@param name to validate
    *@throws wt.util.WTPropertyVetoException if validation fails
    *@see wt.util.WTPropertyVetoException
    **/

   void nameValidate(String name)
      throws wt.util.WTPropertyVetoException
   {
      // The null test comes first so trim is never called on null. Because of trim, a
      // whitespace-only name such as "   " counts as empty and is vetoed.
      if (name == null || name.trim().length() == 0)
      {
         // Resource key "22" in fcResource is the missing-value message. It takes only the display
         // name, while the too-long message at key "20" also takes a limit.
         Object[] eparams = { new wt.introspection.PropertyDisplayName(CLASSNAME,NAME) };
         throw new WTPropertyVetoException("wt.fc.fcResource", "22", eparams,
                new PropertyChangeEvent(this, NAME, this.name, name));

      }
      // The limit is cached in a static shared by all instances, with -1 meaning not yet resolved.
      // Both the introspected value and the fallback are at least 1 in normal use, so later
      // validations skip the lookup.
      if (NAME_UPPER_LIMIT < 1)
      {
         try
         {
            // Only WTIntrospectionException leads to the fallback. If the descriptor value were
            // null, intValue would throw NullPointerException to the caller, and a non-Integer
            // value would throw ClassCastException.
            NAME_UPPER_LIMIT = ((Integer)
                                (wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(NAME).getValue("UpperLimit"))
                               ).intValue();
         } catch (wt.introspection.WTIntrospectionException e) {
            // This fallback equals the 200 upper limit documented on the name accessors.
            NAME_UPPER_LIMIT = 200; // default for safety
         }
      }
      if (name != null && !wt.fc.PersistenceHelper.checkStoredLength(name.toString(),NAME_UPPER_LIMIT,true))
      {
         // The reported maximum is the smaller of the attribute limit and DB_MAX_SQL_STRING_SIZE /
         // DB_MAX_BYTES_PER_CHAR. For example, a size of 4000 with 4 bytes per char gives 1000,
         // and min(200, 1000) reports 200.
         Object[] eparams = {
                               new wt.introspection.PropertyDisplayName(CLASSNAME,NAME),
                               String.valueOf(Math.min(NAME_UPPER_LIMIT,
                                               wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE
         / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)),
         };
         throw new WTPropertyVetoException("wt.introspection.introspectionResource",
                      "20", eparams,
                      new PropertyChangeEvent(this, NAME, this.name, name));
      }
   }
   static int NAME_UPPER_LIMIT = -1;
   String name;


//  consumerKey


////////////////////////////////////////////////////////////
// consumerKey's Getter Method
////////////////////////////////////////////////////////////
   /**
    *This is the consumerKey 's Getter Method
    *The consumer key which identifies the OSLC consumer to the server.
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Must not be null or empty
    *</UL>
    * <H3>Implementation Notes</H3>
    *<TABLE CELLPADDING=3 CELLSPACING=0 BORDER=2 BGCOLOR=#ffffff><TBODY><TR><TD>&nbsp;</TD><TD><B>Upper Limit</B></TD><TD><B>250</B></TD></TR></TBODY></TABLE>
    * @return consumerKey.
    **/

   public String getConsumerKey()
   {
      return consumerKey;
   }


////////////////////////////////////////////////////////////
// consumerKey's Setter Method
////////////////////////////////////////////////////////////
   /**
    *This is the Setter Method for the consumerKey attribute.
    *The consumer key which identifies the OSLC consumer to the server.
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Must not be null or empty
    *</UL>
    * <H3>Implementation Notes</H3>
    *<TABLE CELLPADDING=3 CELLSPACING=0 BORDER=2 BGCOLOR=#ffffff><TBODY><TR><TD>&nbsp;</TD><TD><B>Upper Limit</B></TD><TD><B>250</B></TD></TR></TBODY></TABLE>
    * @param consumerKey.
    * @throws wt.util.WTPropertyVetoException.
    **/

   public void setConsumerKey(String consumerKey) throws wt.util.WTPropertyVetoException
   {
      consumerKeyValidate(consumerKey);
      this.consumerKey = consumerKey;
   }


   /**
    *This is the consumerKey 's validate helper method..
    *@param consumerKey to validate
    *@throws wt.util.WTPropertyVetoException if validation fails
    *@see wt.util.WTPropertyVetoException
    **/

   void consumerKeyValidate(String consumerKey)
      throws wt.util.WTPropertyVetoException
   {
      // The same rule as for name applies: null, empty and whitespace-only keys are vetoed.
      if (consumerKey == null || consumerKey.trim().length() == 0)
      {
         Object[] eparams = { new wt.introspection.PropertyDisplayName(CLASSNAME,CONSUMER_KEY) };
         throw new WTPropertyVetoException("wt.fc.fcResource", "22", eparams,
                new PropertyChangeEvent(this, CONSUMER_KEY, this.consumerKey, consumerKey));

      }
      // This is the same lazy, shared limit lookup as for name, with 250 as the fallback.
      if (CONSUMER_KEY_UPPER_LIMIT < 1)
      {
         try
         {
            CONSUMER_KEY_UPPER_LIMIT = ((Integer)
                                (wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(CONSUMER_KEY).getValue("UpperLimit"))
                               ).intValue();
         } catch (wt.introspection.WTIntrospectionException e) {
            CONSUMER_KEY_UPPER_LIMIT = 250; // default for safety
         }
      }
      if (consumerKey != null && !wt.fc.PersistenceHelper.checkStoredLength(consumerKey.toString(),CONSUMER_KEY_UPPER_LIMIT,true))
      {
         Object[] eparams = {
                               new wt.introspection.PropertyDisplayName(CLASSNAME,CONSUMER_KEY),
                               String.valueOf(Math.min(CONSUMER_KEY_UPPER_LIMIT,
                                               wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE
         / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)),
         };
         throw new WTPropertyVetoException("wt.introspection.introspectionResource",
                      "20", eparams,
                      new PropertyChangeEvent(this, CONSUMER_KEY, this.consumerKey, consumerKey));
      }
   }
   static int CONSUMER_KEY_UPPER_LIMIT = -1;
   String consumerKey;


//  secret


////////////////////////////////////////////////////////////
// secret's Getter Method
////////////////////////////////////////////////////////////
   /**
    *This is the secret 's Getter Method
    *Secret associated with the consumer key.
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Must not be null or empty
    *</UL>
    * <H3>Implementation Notes</H3>
    *<TABLE CELLPADDING=3 CELLSPACING=0 BORDER=2 BGCOLOR=#ffffff><TBODY><TR><TD>&nbsp;</TD><TD><B>Upper Limit</B></TD><TD><B>500</B></TD></TR></TBODY></TABLE>
    * @return secret.
    **/

   public String getSecret()
   {
      return secret;
   }


////////////////////////////////////////////////////////////
// secret's Setter Method
////////////////////////////////////////////////////////////
   /**
    *This is the Setter Method for the secret attribute.
    *Secret associated with the consumer key.
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Must not be null or empty
    *</UL>
    * <H3>Implementation Notes</H3>
    *<TABLE CELLPADDING=3 CELLSPACING=0 BORDER=2 BGCOLOR=#ffffff><TBODY><TR><TD>&nbsp;</TD><TD><B>Upper Limit</B></TD><TD><B>500</B></TD></TR></TBODY></TABLE>
    * @param secret.
    * @throws wt.util.WTPropertyVetoException.
    **/

   public void setSecret(String secret) throws wt.util.WTPropertyVetoException
   {
      secretValidate(secret);
      this.secret = secret;
   }


   /**
    *This is the secret 's validate helper method..
    *@param secret to validate
    *@throws wt.util.WTPropertyVetoException if validation fails
    *@see wt.util.WTPropertyVetoException
    **/

   void secretValidate(String secret)
      throws wt.util.WTPropertyVetoException
   {
      // The same rule applies here: a null, empty or whitespace-only secret is vetoed.
      if (secret == null || secret.trim().length() == 0)
      {
         Object[] eparams = { new wt.introspection.PropertyDisplayName(CLASSNAME,SECRET) };
         throw new WTPropertyVetoException("wt.fc.fcResource", "22", eparams,
                new PropertyChangeEvent(this, SECRET, this.secret, secret));

      }
      // This is the same lazy, shared limit lookup as for name, with 500 as the fallback.
      if (SECRET_UPPER_LIMIT < 1)
      {
         try
         {
            SECRET_UPPER_LIMIT = ((Integer)
                                (wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(SECRET).getValue("UpperLimit"))
                               ).intValue();
         } catch (wt.introspection.WTIntrospectionException e) {
            SECRET_UPPER_LIMIT = 500; // default for safety
         }
      }
      if (secret != null && !wt.fc.PersistenceHelper.checkStoredLength(secret.toString(),SECRET_UPPER_LIMIT,true))
      {
         Object[] eparams = {
                               new wt.introspection.PropertyDisplayName(CLASSNAME,SECRET),
                               String.valueOf(Math.min(SECRET_UPPER_LIMIT,
                                               wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE
         / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)),
         };
         throw new WTPropertyVetoException("wt.introspection.introspectionResource",
                      "20", eparams,
                      new PropertyChangeEvent(this, SECRET, this.secret, secret));
      }
   }
   static int SECRET_UPPER_LIMIT = -1;
   String secret;


//  provisional


////////////////////////////////////////////////////////////
// provisional's Getter Method
////////////////////////////////////////////////////////////
   /**
    *This is the provisional 's Getter Method
    *Whether this consumer is provisional (1) or not (0).
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Must not be null and not greater than 1
    *</UL>
    * @return provisional.
    **/

   public Integer getProvisional()
   {
      return provisional;
   }


////////////////////////////////////////////////////////////
// provisional's Setter Method
////////////////////////////////////////////////////////////
   /**
    *This is the Setter Method for the provisional attribute.
    *Whether this consumer is provisional (1) or not (0).
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Must not be null and not greater than 1
    *</UL>
    * @param provisional.
    * @throws wt.util.WTPropertyVetoException.
    **/

   public void setProvisional(final Integer provisional)
      throws wt.util.WTPropertyVetoException
   {
      provisionalValidate(provisional);
      this.provisional = provisional;
   }


   /**
    *This is the provisional 's validate helper method..
    *@param provisional to validate
    *@throws wt.util.WTPropertyVetoException if validation fails
    *@see wt.util.WTPropertyVetoException
    **/

   void provisionalValidate(final Integer provisional)
      throws wt.util.WTPropertyVetoException
   {
      // Unlike functionalRoleId, null is vetoed here. provisional starts out null, so it must be
      // set through the setter before it holds a value.
      if (provisional == null)
      {
         Object[] eparams = { new wt.introspection.PropertyDisplayName(CLASSNAME,PROVISIONAL) };
         throw new WTPropertyVetoException("wt.fc.fcResource", "22", eparams,
                new PropertyChangeEvent(this, PROVISIONAL, this.provisional, provisional));

      }
      final Integer maxValProvisional = 1;
      // Only the upper bound is checked, after widening to float. 2 becomes 2.0 > 1.0 and is
      // vetoed, while 0, 1 and negative values such as -5 pass.
      if(provisional!=null && provisional.floatValue()>maxValProvisional.floatValue())
      {
         Object[] eparams = { 
                               new wt.introspection.PropertyDisplayName(CLASSNAME,PROVISIONAL), 
                               String.valueOf(Math.min(maxValProvisional,
                                   wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)),
                            };
         throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", eparams,
                                           new PropertyChangeEvent(this,PROVISIONAL,this.provisional,provisional));
      }
   }
   static int PROVISIONAL_UPPER_LIMIT = -1;
   Integer provisional;


//  trusted


////////////////////////////////////////////////////////////
// trusted's Getter Method
////////////////////////////////////////////////////////////
   /**
    *This is the trusted 's Getter Method
    *Whether this consumer is trusted (1) or not (0).
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Must not be null and not greater than 1
    *</UL>
    * @return trusted.
    **/

   public Integer getTrusted()
   {
      return trusted;
   }


////////////////////////////////////////////////////////////
// trusted's Setter Method
////////////////////////////////////////////////////////////
   /**
    *This is the Setter Method for the trusted attribute.
    *Whether this consumer is trusted (1) or not (0).
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Must not be null and not greater than 1
    *</UL>
    * @param trusted.
    * @throws wt.util.WTPropertyVetoException.
    **/

   public void setTrusted(final Integer trusted)
      throws wt.util.WTPropertyVetoException
   {
      trustedValidate(trusted);
      this.trusted = trusted;
   }


   /**
    *This is the trusted 's validate helper method..
    *@param trusted to validate
    *@throws wt.util.WTPropertyVetoException if validation fails
    *@see wt.util.WTPropertyVetoException
    **/

   void trustedValidate(final Integer trusted)
      throws wt.util.WTPropertyVetoException
   {
      // null is vetoed, and trusted also starts out null with no default.
      if (trusted == null)
      {
         Object[] eparams = { new wt.introspection.PropertyDisplayName(CLASSNAME,TRUSTED) };
         throw new WTPropertyVetoException("wt.fc.fcResource", "22", eparams,
                new PropertyChangeEvent(this, TRUSTED, this.trusted, trusted));

      }
      final Integer maxValTrusted = 1;
      // Only values above 1 are vetoed. Negative values pass this check.
      if(trusted!=null && trusted.floatValue()>maxValTrusted.floatValue())
      {
         Object[] eparams = { 
                               new wt.introspection.PropertyDisplayName(CLASSNAME,TRUSTED), 
                               String.valueOf(Math.min(maxValTrusted,
                                   wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)),
                            };
         throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", eparams,
                                           new PropertyChangeEvent(this,TRUSTED,this.trusted,trusted));
      }
   }
   static int TRUSTED_UPPER_LIMIT = -1;
   Integer trusted;


//  archived


////////////////////////////////////////////////////////////
// archived's Getter Method
////////////////////////////////////////////////////////////
   /**
    *This is the archived 's Getter Method
    *Whether this consumer has been archived (1) or not (0). Defaults to 0.
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Must not be null and not greater than 1
    *</UL>
    * @return archived.
    **/

   public Integer getArchived()
   {
      return archived;
   }


////////////////////////////////////////////////////////////
// archived's Setter Method
////////////////////////////////////////////////////////////
   /**
    *This is the Setter Method for the archived attribute.
    *Whether this consumer has been archived (1) or not (0).
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Must not be null and not greater than 1
    *</UL>
    * @param archived.
    * @throws wt.util.WTPropertyVetoException.
    **/

   public void setArchived(final Integer archived)
      throws wt.util.WTPropertyVetoException
   {
      archivedValidate(archived);
      this.archived = archived;
   }


   /**
    *This is the archived 's validate helper method..
    *@param archived to validate
    *@throws wt.util.WTPropertyVetoException if validation fails
    *@see wt.util.WTPropertyVetoException
    **/

   void archivedValidate(final Integer archived)
      throws wt.util.WTPropertyVetoException
   {
      if (archived == null)
      {
         Object[] eparams = { new wt.introspection.PropertyDisplayName(CLASSNAME,ARCHIVED) };
         throw new WTPropertyVetoException("wt.fc.fcResource", "22", eparams,
                new PropertyChangeEvent(this, ARCHIVED, this.archived, archived));

      }
      final Integer maxValArchived = 1;
      // Only values above 1 are vetoed, so 0, 1 and negative values are accepted.
      if(archived!=null && archived.floatValue()>maxValArchived.floatValue())
      {
         Object[] eparams = { 
                               new wt.introspection.PropertyDisplayName(CLASSNAME,ARCHIVED), 
                               String.valueOf(Math.min(maxValArchived,
                                   wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)),
                            };
         throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", eparams,
                                           new PropertyChangeEvent(this,ARCHIVED,this.archived,archived));
      }
   }
   static int ARCHIVED_UPPER_LIMIT = -1;
   /**
    * Defaulting to 0 means a new instance already satisfies the non-null rule on archived without
    * a setter call.
    */
   Integer archived = 0;


//  functionalRoleId


////////////////////////////////////////////////////////////
// functionalRoleId's Getter Method
////////////////////////////////////////////////////////////
   /**
    *This is the functionalRoleId 's Getter Method
    *Functional role object ID of role that OSLC consumer operations are performed as. Defaults to 1.
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Not greater than 1
    *</UL>
    * @return functionalRoleId.
    **/

   public Integer getFunctionalRoleId()
   {
      return functionalRoleId;
   }


////////////////////////////////////////////////////////////
// functionalRoleId's Setter Method
////////////////////////////////////////////////////////////
   /**
    *This is the Setter Method for the functionalRoleId attribute.
    *Functional role object ID of role that OSLC consumer operations are performed as.
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>Not greater than 1
    *</UL>
    * @param functionalRoleId.
    * @throws wt.util.WTPropertyVetoException.
    **/

   public void setFunctionalRoleId(final Integer functionalRoleId)
      throws wt.util.WTPropertyVetoException
   {
      functionalRoleIdValidate(functionalRoleId);
      this.functionalRoleId = functionalRoleId;
   }


   /**
    *This is the functionalRoleId 's validate helper method..
    *@param functionalRoleId to validate
    *@throws wt.util.WTPropertyVetoException if validation fails
    *@see wt.util.WTPropertyVetoException
    **/

   void functionalRoleIdValidate(final Integer functionalRoleId)
      throws wt.util.WTPropertyVetoException
   {
      final Integer maxValFunctionalRoleId = 1;
      // There is no null check for this attribute, so null is accepted and stored. Only values
      // above 1 are vetoed, and negative values pass.
      if(functionalRoleId!=null && functionalRoleId.floatValue()>maxValFunctionalRoleId.floatValue())
      {
         Object[] eparams = { 
                               new wt.introspection.PropertyDisplayName(CLASSNAME,FUNCTIONAL_ROLE_ID), 
                               String.valueOf(Math.min(maxValFunctionalRoleId,
                                   wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)),
                            };
         throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", eparams,
                                           new PropertyChangeEvent(this,FUNCTIONAL_ROLE_ID,this.functionalRoleId,functionalRoleId));
      }
   }
   static int FUNCTIONAL_ROLE_ID_UPPER_LIMIT = -1;
   /**
    * The default of 1 is also the largest value the validator accepts.
    */
   Integer functionalRoleId = 1;


//  functionalUser


////////////////////////////////////////////////////////////
// functionalUser's Getter Method
// Return username of user associated with the functional role object
////////////////////////////////////////////////////////////
   /**
    *This is the functionalUser 's Getter Method
    *Username of user associated with a functional role object.
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>No constraints
    *</UL>
    * <H3>Implementation Notes</H3>
    *<TABLE CELLPADDING=3 CELLSPACING=0 BORDER=2 BGCOLOR=#ffffff><TBODY><TR><TD>&nbsp;</TD><TD><B>Upper Limit</B></TD><TD><B>200</B></TD></TR></TBODY></TABLE>
    * @return functionalUser.
    **/

   public String getFunctionalUser()
   {
      return functionalUser;
   }


////////////////////////////////////////////////////////////
// functionalUser's Setter Method
////////////////////////////////////////////////////////////
   /**
    *This is the Setter Method for the functionalUser attribute.
    *Username of user associated with a functional role object.
    * <H3>Attribute Constraints</H3>
    *<UL>
    *<LI>No constraints
    *</UL>
    * <H3>Implementation Notes</H3>
    *<TABLE CELLPADDING=3 CELLSPACING=0 BORDER=2 BGCOLOR=#ffffff><TBODY><TR><TD>&nbsp;</TD><TD><B>Upper Limit</B></TD><TD><B>200</B></TD></TR></TBODY></TABLE>
    * @param functionalUser.
    * @throws wt.util.WTPropertyVetoException.
    **/

   public void setFunctionalUser(String functionalUser) throws wt.util.WTPropertyVetoException
   {
      functionalUserValidate(functionalUser);
      this.functionalUser = functionalUser;
   }


   /**
    *This is the functionalUser 's validate helper method..
    *@param functionalUser to validate
    *@throws wt.util.WTPropertyVetoException if validation fails
    *@see wt.util.WTPropertyVetoException
    **/

   void functionalUserValidate(String functionalUser)
      throws wt.util.WTPropertyVetoException
   {
      // functionalUser has no null or empty rule. A null value skips the length check below and is
      // stored as null.
      if (FUNCTIONAL_USER_UPPER_LIMIT < 1)
      {
         try
         {
            FUNCTIONAL_USER_UPPER_LIMIT = ((Integer)
                                (wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(FUNCTIONAL_USER).getValue("UpperLimit"))
                               ).intValue();
         } catch (wt.introspection.WTIntrospectionException e) {
            // This fallback equals the 200 upper limit documented on the functionalUser accessors.
            FUNCTIONAL_USER_UPPER_LIMIT = 200; // default for safety
         }
      }
      // Only the stored length is checked, so an empty or whitespace-only user name passes.
      if (functionalUser != null && !wt.fc.PersistenceHelper.checkStoredLength(functionalUser.toString(),FUNCTIONAL_USER_UPPER_LIMIT,true))
      {
         Object[] eparams = {
                               new wt.introspection.PropertyDisplayName(CLASSNAME,FUNCTIONAL_USER),
                               String.valueOf(Math.min(FUNCTIONAL_USER_UPPER_LIMIT,
                                               wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE
         / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)),
         };
         throw new WTPropertyVetoException("wt.introspection.introspectionResource",
                      "20", eparams,
                      new PropertyChangeEvent(this, FUNCTIONAL_USER, this.functionalUser, functionalUser));
      }
   }
   static int FUNCTIONAL_USER_UPPER_LIMIT = -1;
   String functionalUser;


   /**
    * readVersion accepts a stream only when its leading long equals this value. Any other value
    * goes to readOldVersion, which throws InvalidClassException. Changing the fields or their
    * order in writeExternal therefore needs a new value and a matching readVersion method.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 6083513122493386030L;


////////////////////////////////////////////////////////////

   public String getConceptualClassname()
   {
      return CLASSNAME;
   }

   public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException
   {
      return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
   }

   public String getType()
   {
      try
      {
         // Display names come from introspection of the concrete class.
         return getClassInfo().getDisplayName();
      }
      catch (wt.introspection.WTIntrospectionException wte)
      {
         // If introspection fails, the type falls back to the text after the last '.'. For
         // example, "com.dorlenex.oslc.app.wc.server.oauth.db.OslcConsumer" yields "OslcConsumer".
         return wt.util.WTStringUtilities.tail(getConceptualClassname(),'.');
      }
   }

   public void writeExternal( java.io.ObjectOutput output ) throws java.io.IOException
   {
      // First write the externalization value of this class, so the reader can
      // tell which version of the stream it gets.
      output.writeLong(EXTERNALIZATION_VERSION_UID);
      // The superclass fields sit between the version long and this class's fields. The reader
      // consumes them in the same place, either here or under superDone.
      super.writeExternal(output);
   // Fields go out in alphabetical order after the superclass fields. readObject is positional, so
   // this order must match readVersion6083513122493386030L exactly. A mismatch would assign values
   // to the wrong fields or fail with ClassCastException.
   output.writeObject(archived);
   output.writeObject(consumerKey);
   output.writeObject(functionalRoleId);
   output.writeObject(functionalUser);
   output.writeObject(name);
   output.writeObject(provisional);
   output.writeObject(secret);
   output.writeObject(trusted);
   }

   /**
    * This lets a subclass call WTObject's writeExternal directly, without writing this class's
    * fields.
    */
   protected void super_writeExternal_OslcConsumer( java.io.ObjectOutput output ) throws java.io.IOException
   {
      super.writeExternal(output);
   }

   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException
   {
      // First read the externalization value of this stream to determine how to read it.
      long readSerialVersionUID = input.readLong();
      // The cast assumes this object is an OslcConsumer, so a different subclass of _OslcConsumer
      // would throw ClassCastException here. passThrough and superDone are both false, so the
      // superclass fields are read inside readVersion.
      readVersion((OslcConsumer) this,input,readSerialVersionUID,false,false);
   }

   protected void super_readExternal_OslcConsumer( java.io.ObjectInput input ) throws java.io.IOException, ClassNotFoundException
   {
      super.readExternal(input);
   }
   /**
    * The relational store writes columns by name, so the order here does not matter, unlike the
    * object stream above. Each column name must still equal the attribute name constant.
    */
   public void writeExternal( wt.pds.PersistentStoreIfc output ) throws java.sql.SQLException, wt.pom.DatastoreException
   {
      super.writeExternal(output);
   output.setIntObject("archived",archived);
   output.setString("consumerKey",consumerKey);
   output.setIntObject("functionalRoleId",functionalRoleId);
   output.setString("functionalUser",functionalUser);
   output.setString("name",name);
   output.setIntObject("provisional",provisional);
   output.setString("secret",secret);
   output.setIntObject("trusted",trusted);
   }

   public void readExternal( wt.pds.PersistentRetrieveIfc input ) throws java.sql.SQLException, wt.pom.DatastoreException
   {
      super.readExternal(input);
   // Each value is read back by column name, so the order of these reads is independent of the
   // write order.
   archived = input.getIntObject("archived");
   consumerKey = input.getString("consumerKey");
   functionalRoleId = input.getIntObject("functionalRoleId");
   functionalUser = input.getString("functionalUser");
   name = input.getString("name");
   provisional = input.getIntObject("provisional");
   secret = input.getString("secret");
   trusted = input.getIntObject("trusted");
   }

   // reads the fields written by the current externalization version
   boolean readVersion6083513122493386030L(java.io.ObjectInput input, long readSerialVersionUID, boolean superDone) throws java.io.IOException, ClassNotFoundException
   {
   	  // superDone true means the caller has already read the superclass fields. Reading them again
   	  // would shift every following readObject onto the wrong value.
   	  if (!superDone) super.readExternal(input);
   archived = (Integer) input.readObject();
   consumerKey = (String) input.readObject();
   functionalRoleId = (Integer) input.readObject();
   functionalUser = (String) input.readObject();
   name = (String) input.readObject();
   provisional = (Integer) input.readObject();
   secret = (String) input.readObject();
   trusted = (Integer) input.readObject();
   	  // This always returns true. Any read failure surfaces as an exception, not as false.
   	  return true;
   }

   protected boolean readVersion(OslcConsumer thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws java.io.IOException, ClassNotFoundException
   {
      boolean success = true;
      // Only the current version is read directly. Every other version is handed to
      // readOldVersion.
      if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID)
      {
          success = readVersion6083513122493386030L(input,readSerialVersionUID,superDone);
      }
      else
      {
          success = readOldVersion(input,readSerialVersionUID,passThrough,superDone);
	      // A successful read of an older layout from a PDSObjectInput asks for the stored blob to
	      // be rewritten in the current layout.
	      if (input instanceof wt.pds.PDSObjectInput) wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      }
      return success;
   }
   protected boolean super_readVersion_OslcConsumer(_OslcConsumer thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws java.io.IOException, ClassNotFoundException
   {
      // This gives subclasses direct access to WTObject's version dispatch, bypassing this class's
      // fields.
      return super.readVersion(thisObject,input,readSerialVersionUID,passThrough,superDone);
   }
boolean readOldVersion(java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws java.io.IOException, ClassNotFoundException
{
   // Any unknown version is rejected, and the message carries both the stream's UID and the local
   // one for diagnosis.
   throw new java.io.InvalidClassException(CLASSNAME,"Local class not compatible: " +
                            "stream classdesc externalizationVersionUID=" + readSerialVersionUID +
                            " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
}
}
