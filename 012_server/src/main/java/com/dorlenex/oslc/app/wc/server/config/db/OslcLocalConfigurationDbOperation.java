/*
 * Reads and writes local configurations through the WindchillDbOperation base class. It looks them
 * up by identifier, lists them per container, and finds those with no linked navigation criteria.
 * Read failures in get and in both getAll methods become OSLC error responses built with this
 * class's logger. By contrast, store, modify and the migration query let WTException reach the
 * caller.
 */
package com.dorlenex.oslc.app.wc.server.config.db;

import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.nls.Errors;
import com.dorlenex.oslc.app.wc.server.config.nls.Messages;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.query.ClassAttribute;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

/**
 * Operations that deals with configuration: get/getAll, create and update.
 */
public class OslcLocalConfigurationDbOperation extends WindchillDbOperation<OslcLocalConfiguration> {

   /**
    * The logger
    */
   private static final Logger LOGGER = LoggerFactory.getLogger( OslcLocalConfigurationDbOperation.class );

   /**
    * Retrieve a configuration by its identifier
    */
   public OslcLocalConfiguration get( String identifier ) {

      // Any identifier that does not resolve to an OslcLocalConfiguration falls to the not-found
      // branch, including a null result, because instanceof is false for null.
      Persistable persistable = WindchillObjectUtils.getPersistable( identifier );
      if ( persistable instanceof OslcLocalConfiguration ) {
         return (OslcLocalConfiguration) persistable;
      }
      else {
         // Builds a localized not-found message that embeds the requested identifier and throws
         // the exception that OslcResponses builds from it.
         Errors title = Errors.OslcLocalConfigurationDbOperation_NOT_FOUND;
         String message = NLS.bind(Messages.OslcLocalConfigurationDbOperation_NOT_FOUND, identifier );
         OslcError error =  OslcErrors.notFound( title, message ).build();
         throw OslcResponses.of( error, LOGGER ).buildException();
      }
   }

   /**
    * Retrieve all configurations of the container with the given identifier
    */
   public Collection<OslcLocalConfiguration> getAll( String containerIdentifier ) {
      // The container is resolved first, then queried by the overload below. Each element is cast,
      // which relies on that query selecting only OslcLocalConfiguration rows.
      WTContainer container = WindchillObjectUtils.getContainer( containerIdentifier );

      QueryResult queryResult = getAll( container );
      List<OslcLocalConfiguration> localConfigurations = new ArrayList<>();

      // A null QueryResult or one with no elements yields an empty list rather than an error.
      while( queryResult != null && queryResult.hasMoreElements() ) {
         localConfigurations.add( (OslcLocalConfiguration)queryResult.nextElement() );
      }
      return localConfigurations;
   }

   /**
    * Search all configurations in a given container
    */
   public QueryResult getAll( WTContainer container ) {

      try {
         // Selects OslcLocalConfiguration rows restricted to the given container, using the
         // condition that WTContainerHelper builds for it.
         QuerySpec oslcConfigurationQuerySpec = new QuerySpec( OslcLocalConfiguration.class );

         // is container
         oslcConfigurationQuerySpec.appendWhere( WTContainerHelper.getWhereContainerIs(container), new int[] {} );

         // do query persistence
         return executePersistenceHelper( oslcConfigurationQuerySpec );
      }
      catch ( WTException e ) {
         // A WTException from building or running the query becomes a server error that keeps the
         // original exception as its cause and names the container by its short object id.
         Errors title = Errors.OslcLocalConfigurationDbOperation_GETALL_ERROR;
         String message = NLS.bind( Messages.OslcLocalConfigurationDbOperation_GETALL_ERROR, ObIdUtils.getShortObid( container ) );
         OslcError error = OslcErrors.serverError( title, message ).cause( e ).build();
         throw OslcResponses.of( error, LOGGER ).buildException();
      }
   }

   /**
    * Both overrides call the base implementation unchanged, so any WTException propagates as is.
    */
   @Override
   public Persistable store(OslcLocalConfiguration data) throws WTException {
      return super.store( data );
   }

   @Override
   public Persistable modify(OslcLocalConfiguration data) throws WTException {
      return super.modify( data );
   }

   /**
    * @return the list of OslcLocalConfiguration with no windchill instance.
    */
   public QueryResult getOslcLocalConfigurationToMigrate() throws WTException {
      // The link class is stored in the OslcLocalConfiguration table, so its role B id column is a
      // column of that same table. Testing it for IS NULL therefore picks local configurations
      // with no linked navigation criteria.
      ClassAttribute windchildIdentifier = new ClassAttribute( WindchillInstanceNavigationCriteria.class, "roleBObjectRef.key.id" );
      CompositeWhereExpression whereExpression = new CompositeWhereExpression( LogicalOperator.AND );
      whereExpression.append( new SearchCondition( windchildIdentifier, "IS NULL" ) );

      // The query is built over OslcLocalConfiguration even though the condition names the link
      // class, because both map to one table.
      QuerySpec qs = new QuerySpec( OslcLocalConfiguration.class );
      qs.appendWhere( whereExpression, new int[] {} );

      return executePersistenceHelper( qs );
   }
}
