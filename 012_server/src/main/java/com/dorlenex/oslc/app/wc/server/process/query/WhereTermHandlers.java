/*
 * Translates OSLC query where terms into conditions on the Windchill QuerySpec held by a
 * WindchillOslcQueryContext. Each static factory returns a private handler bound to one property
 * definition, and most handlers extend AttributeTermHandler, which keeps the target attribute name
 * and maps OSLC operators to SQL operator strings. Simple handlers add one condition through
 * context.addCondition. View, user and organization handlers add joined classes to the query's
 * from clause and link them to the queried type at alias position 0. Link-type and wildcard
 * handlers leave the query alone and record a LinkTypeTerm on the context, and query build
 * failures end in handleException, which throws.
 */
package com.dorlenex.oslc.app.wc.server.process.query;

import com.dorlenex.oslc.app.wc.server.common.AttributesTypeHelper;
import com.dorlenex.oslc.app.wc.server.process.nls.Errors;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.app.wc.server.process.query.WindchillOslcQuery.WindchillOslcQueryContext;
import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.core.PersonStore;
import com.dorlenex.oslc.server.core.PersonStoreException;
import com.dorlenex.oslc.server.process.query.QueryWhereTermHandler;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.lyo.core.query.ComparisonTerm.Operator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.WTChangeIssue;
import wt.change2.WTChangeIssueMaster;
import wt.change2.WTChangeOrder2;
import wt.change2.WTChangeOrder2Master;
import wt.change2.WTChangeRequest2;
import wt.change2.WTChangeRequest2Master;
import wt.org.WTOrganization;
import wt.org.WTUser;
import wt.part.WTPartMaster;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.TableColumn;
import wt.util.WTException;
import wt.vc.views.View;
import wt.vc.wip.WorkInProgressState;
import wt.vc.wip._WorkInProgressState;

/**
 * This class contains utility methods to create query where term handlers for strings, enumerations, booleans,
 * dates, users, organizations, views, statuses and link types. These handlers are used to build the queries
 * executed on the Windchill server.
 */
class WhereTermHandlers {
   /**
    * Registered under the property name "*", so it receives link terms not bound to a named
    * property, and records them as a LinkTypeTerm with no link type.
    */
   private static class WildcardTermHandler extends QueryWhereTermHandler<URI[], WindchillOslcQueryContext> {

      WildcardTermHandler() {
         super("*", URI[].class);
      }

      @Override
      protected void handle(String property, Operator operator, URI[] values, WindchillOslcQueryContext context) {
         LinkTypeTerm linkTypeTerm = new LinkTypeTerm(Optional.empty(), operator, values);
         context.addCollaborationLink(linkTypeTerm);
      }
   }

   private static class ViewTermHandler extends AttributeTermHandler<String[]> {
      ViewTermHandler(String propertyDefinition, String attributeName) {
         super(propertyDefinition, String[].class, attributeName);
      }

      @Override
      protected void handle(String property, Operator operator, String[] value, WindchillOslcQueryContext context) {
         try {

            QuerySpec query = context.getQuery();
            query.appendAnd();
            CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);

            // View is added to the from clause, and the returned index is used to look up its
            // alias, so the two aliases below refer to the queried type at position 0 and the new
            // View table.
            int attributeViewIndex = query.appendClassList(View.class, false);
            String[] aliasesViewJoin = new String[2];
            aliasesViewJoin[0] = query.getFromClause().getAliasAt(0);
            aliasesViewJoin[1] = query.getFromClause().getAliasAt(attributeViewIndex);

            // Join condition: the queried type's attribute must equal the View object id, so each
            // result row is paired with its own view.
            SearchCondition correlatedJoinView = new SearchCondition(context.getType(), attributeName,
                  View.class, "thePersistInfo.theObjectIdentifier.id");
            // The join condition spans both tables and gets alias position 0, while the name
            // condition below touches only View and gets position 1.
            correlatedJoinView.setAliases(aliasesViewJoin, 0);
            where.append(correlatedJoinView);

            SearchCondition equalViewName;
            // One value becomes a plain comparison on the view name, using the mapped comparison
            // operator.
            if (value.length == 1) {
               equalViewName = new SearchCondition(View.class, "name", comparisonOperator(operator), value[0]);
            } else {
               // Several values become an IN list, or NOT IN for NOT_EQUALS, so ["A","B"] with
               // NOT_EQUALS gives name NOT IN ('A','B'), and any other operator gives IN.
               equalViewName = new SearchCondition(new ClassAttribute(View.class, "name"), inOperator(operator), operands(value));
            }
            equalViewName.setAliases(aliasesViewJoin, 1);
            where.append(equalViewName, null);

            // The join and the name test are appended together after the appendAnd above, so both
            // are ANDed onto the existing where clause.
            query.appendWhere(where, null);
         } catch (QueryException e) {
            // handleException always throws, so a failed query build ends the term handling here.
            handleException(property, attributeName);
         }
      }
   }

   private static class UserTermHandler extends AttributeTermHandler<URI> {

      UserTermHandler(String propertyDefinition, String attributeName) {
         super(propertyDefinition, URI.class, attributeName);
      }

      @Override
      protected void handle(String property, Operator operator, URI value, WindchillOslcQueryContext context) {
         // Stays empty when the URI ends in '/' or the person store has no match, and then the
         // query compares the user name with an empty string.
         String userLogin = "";
         String receivedValue = value.toString();
         // Takes the text after the last '/', so a URI ending in ".../a%20b" gives "a%20b"; with
         // no '/' at all, lastIndexOf returns -1 and the whole string is used.
         String identifier = receivedValue.substring(receivedValue.lastIndexOf('/') + 1);
         if (Strings.nonEmpty(identifier)) {
            try {
               // If the identifier contains %20 replace it by space
               identifier = identifier.replace("%20", " ");
               Optional<Person> optionalPerson = PersonStore.getInstance().getPerson(identifier);
               if (optionalPerson.isPresent()) {
                  userLogin = optionalPerson.get().getLogin();
               }
            } catch (PersonStoreException e) {
               // A person store failure is logged and ends the query with a server error.
               LOGGER.error("An error occurred while Querying user identifier: {}", identifier, e);
               // handleException throws, so the query below is not built after a lookup failure.
               handleException(property, attributeName);
            }
         }

         try {
            QuerySpec query = context.getQuery();
            query.appendAnd();
            CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
            // WTUser is joined the same way as View in ViewTermHandler, and the term's attribute
            // on the queried type must equal the user's object id.
            int attributeViewIndex = query.appendClassList(WTUser.class, false);
            String[] aliasesUserJoin = new String[2];
            aliasesUserJoin[0] = query.getFromClause().getAliasAt(0);
            aliasesUserJoin[1] = query.getFromClause().getAliasAt(attributeViewIndex);

            SearchCondition correlatedJoinUser = new SearchCondition(context.getType(), attributeName,
                  WTUser.class, "thePersistInfo.theObjectIdentifier.id");
            correlatedJoinUser.setAliases(aliasesUserJoin, 0);
            where.append(correlatedJoinUser);

            // The login resolved above is compared with the user's name using the mapped operator,
            // so LESS_THAN gives name < login.
            SearchCondition equalName = new SearchCondition(WTUser.class, "name", comparisonOperator(operator), userLogin);
            equalName.setAliases(aliasesUserJoin, 1);
            where.append(equalName, null);

            query.appendWhere(where, null);
         } catch (WTException e) {
            handleException(property, attributeName);
         }
      }
   }


   private static class StringTermHandler extends AttributeTermHandler<String[]> {

      StringTermHandler(String propertyDefinition, String attributeName) {
         super(propertyDefinition, String[].class, attributeName);
      }

      @Override
      protected void handle(String property, Operator operator, String[] value, WindchillOslcQueryContext context) {
         // One value is either a match-all wildcard, a LIKE pattern or a plain comparison, while
         // several values always become an IN list with no wildcard conversion.
         if (value.length == 1) {
            // A lone "%" or "*" adds no condition, so the term does not restrict the result.
            if (!(value[0].equals("%") || value[0].equals("*"))) {
               if (value[0].contains("%") || value[0].contains("*")) {
                  // '*' is turned into the SQL wildcard, so "AB*" becomes LIKE 'AB%', or NOT LIKE
                  // under NOT_EQUALS.
                  context.addCondition(attributeName, likeOperator(operator), value[0].replace('*', '%'));
               } else {
                  context.addCondition(attributeName, comparisonOperator(operator), value[0]);
               }
            }
         } else {
            context.addCondition(attributeName, inOperator(operator), operands(value));
         }
      }
   }

   private static class StatusTermHandler extends AttributeTermHandler<Boolean> {

      private final String statusValue;

      StatusTermHandler(String propertyDefinition, String statusValue) {
         super(propertyDefinition, Boolean.class, "state.state");
         this.statusValue = statusValue;
      }

      @Override
      protected void handle(String property, Operator operator, Boolean value, WindchillOslcQueryContext context) {
         // The boolean says whether the state should equal the fixed statusValue: EQUALS true or
         // NOT_EQUALS false gives "=", and the other two pairs give "<>". Any other operator keeps
         // "=" whatever the value.
         String targetOperator = "=";
         switch (operator) {
            case EQUALS:
               targetOperator = value ? "=" : "<>";
               break;
            case NOT_EQUALS:
               targetOperator = value ? "<>" : "=";
               break;
         }
         context.addCondition(attributeName, targetOperator, statusValue);
      }
   }

   private static class StatusInProgressTermHandler extends AttributeTermHandler<Boolean> {

      StatusInProgressTermHandler(String propertyDefinition) {
         super(propertyDefinition, Boolean.class, "state.state");
      }

      @Override
      protected void handle(String property, Operator operator, Boolean value, WindchillOslcQueryContext context) {
         // The starting value covers operators other than EQUALS and NOT_EQUALS. NOT_EQUALS
         // inverts it, so NOT_EQUALS true searches for finished items.
         boolean searchInProgress = value.booleanValue();
         switch (operator) {
            case EQUALS:
               searchInProgress = value.booleanValue();
               break;
            case NOT_EQUALS:
               searchInProgress = !value.booleanValue();
               break;
         }
         // In progress means the state is neither RESOLVED nor CLOSED, added as two "<>"
         // conditions; otherwise the state must be one of those two.
         if (searchInProgress) {
            context.addCondition(attributeName, "<>", "RESOLVED");
            context.addCondition(attributeName, "<>", "CLOSED");
         } else {
            ArrayExpression arrayExpression = new ArrayExpression(new String[] { "RESOLVED", "CLOSED" });
            context.addCondition(attributeName, "IN", arrayExpression);
         }
      }
   }

   private static class PartStatusTermHandler extends AttributeTermHandler<String[]> {

      PartStatusTermHandler(String propertyDefinition, String attributeName) {
         super(propertyDefinition, String[].class, attributeName);
      }

      @Override
      protected void handle(String property, Operator operator, String[] value, WindchillOslcQueryContext context) {
         // Values are display texts: each is matched against the display of every
         // WorkInProgressState, and the condition uses the state's toString form.
         if (value.length == 1) {
            for (WorkInProgressState statusEnum : _WorkInProgressState.getWorkInProgressStateSet()) {
               if (statusEnum.getDisplay().equals(value[0])) {
                  // A single value that matches no state adds no condition, and a value matching
                  // several states adds one condition per match.
                  context.addCondition(attributeName, comparisonOperator(operator), statusEnum.toString());
               }
            }
         } else {
            // Values that match no state are dropped, and when none match, no condition is added
            // at all.
            List<String> listValues = new ArrayList<String>();
            Arrays.stream(value).forEach(v -> {
               for (WorkInProgressState statusEnum : _WorkInProgressState.getWorkInProgressStateSet()) {
                  if (statusEnum.getDisplay().equals(v)) {
                     listValues.add(statusEnum.toString());
                  }
               }
            });

            if (!listValues.isEmpty()) {
               context.addCondition(attributeName, inOperator(operator), operands(listValues.toArray(new String[0])));
            }
         }
      }
   }

   private static class OrganizationTermHandler extends AttributeTermHandler<String> {

      OrganizationTermHandler(String propertyDefinition, String attributeName) {
         super(propertyDefinition, String.class, attributeName);
      }

      @Override
      protected void handle(String property, Operator operator, String value, WindchillOslcQueryContext context) {
         // The master class is chosen by exact class equality with the queried type, and any type
         // other than the three change classes falls back to WTPartMaster.
         Class<?> targetMaster;
         if (context.getType().equals(WTChangeIssue.class)) {
            targetMaster = WTChangeIssueMaster.class;
         } else if (context.getType().equals(WTChangeOrder2.class)) {
            targetMaster = WTChangeOrder2Master.class;
         } else if (context.getType().equals(WTChangeRequest2.class)) {
            targetMaster = WTChangeRequest2Master.class;
         } else {
            targetMaster = WTPartMaster.class;
         }
         try {
            QuerySpec query = context.getQuery();
            query.appendAnd();
            // Master and organization are appended to the from clause, and their indexes locate
            // their aliases, giving aliases[0] base, [1] master and [2] organization.
            int indexObjectMASTR = query.appendClassList(targetMaster, false);
            int indexObjectORG = query.appendClassList(WTOrganization.class, false);
            String[] aliases = new String[3];
            aliases[0] = query.getFromClause().getAliasAt(0);
            aliases[1] = query.getFromClause().getAliasAt(indexObjectMASTR);
            aliases[2] = query.getFromClause().getAliasAt(indexObjectORG);
            CompositeWhereExpression andExpression = new CompositeWhereExpression(LogicalOperator.AND);
            // Raw column joins: the base row's master reference equals the master's id, and the
            // master's organization reference equals the organization's id.
            andExpression.append(new SearchCondition(new TableColumn(aliases[0], "idA3masterReference"), "=", new TableColumn(aliases[1], "idA2A2")));
            andExpression.append(new SearchCondition(new TableColumn(aliases[1], "idA3organizationReference"), "=", new TableColumn(aliases[2], "idA2A2")));
            // indexes[0] stays at the default 0, the base class position, so the three entries
            // line up with the three aliases.
            int[] indexes = new int[3];
            indexes[1] = indexObjectMASTR;
            indexes[2] = indexObjectORG;
            query.appendWhere(andExpression, indexes);
            // The organization name is compared with the mapped comparison operator.
            SearchCondition searchCondition = new SearchCondition(WTOrganization.class, attributeName, comparisonOperator(operator), value, false);
            // The name test is a second where clause, ANDed after the join and bound only to the
            // organization index.
            query.appendAnd();
            query.appendWhere(searchCondition, new int[] { indexObjectORG });
         } catch (WTException e) {
            handleException(property, attributeName);
         }
      }
   }

   private static class LinkTypeTermHandler extends QueryWhereTermHandler<URI[], WindchillOslcQueryContext> {
      /**
       * The link type whose property definition, as a string, is the property this handler is
       * registered under. It is stored in each recorded LinkTypeTerm.
       */
      private final LinkType linkType;

      LinkTypeTermHandler(LinkType linkType) {
         super(linkType.getPropertyDefinition().toString(), URI[].class);
         this.linkType = linkType;
      }

      @Override
      protected void handle(String property, Operator operator, URI[] values, WindchillOslcQueryContext context) {
         LinkTypeTerm linkTypeTerm = new LinkTypeTerm(Optional.of(linkType), operator, values);
         context.addCollaborationLink(linkTypeTerm);
      }
   }

   private static class EnumTermHandler extends AttributeTermHandler<URI[]> {

      EnumTermHandler(String propertyDefinition, String attributeName) {
         super(propertyDefinition, URI[].class, attributeName);
      }

      @Override
      protected void handle(String property, Operator operator, URI[] value, WindchillOslcQueryContext context) {
         if (value.length == 1) {
            // The QName local part of the value URI, together with the URI itself, is passed to
            // AttributesTypeHelper to get the stored enum value that is compared.
            String oslcProperty = Namespace.parseQName(value[0].toString()).getLocalPart();
            String valueToTest = AttributesTypeHelper.getEnumValueFromURI(oslcProperty, value[0]);
            context.addCondition(attributeName, comparisonOperator(operator), valueToTest);
         } else {
            // Each URI is decoded the same way as the single-value case, and the results form an
            // IN or NOT IN list.
            String[] decodedEnumValues = Arrays.stream(value)
                  .map(v -> AttributesTypeHelper.getEnumValueFromURI(Namespace.parseQName(v.toString()).getLocalPart(), v))
                  .collect(Collectors.toList()).toArray(new String[0]);
            context.addCondition(attributeName, inOperator(operator), operands(decodedEnumValues));
         }
      }
   }


   private static class DateTermHandler extends AttributeTermHandler<Date> {

      DateTermHandler(String propertyDefinition, String attributeName) {
         super(propertyDefinition, Date.class, attributeName);
      }

      @Override
      protected void handle(String property, Operator operator, Date value, WindchillOslcQueryContext context) {
         // A Timestamp is built from the same millisecond value, so the instant is unchanged for
         // the query.
         Timestamp timestamp = new Timestamp(value.getTime());
         context.addCondition(attributeName, comparisonOperator(operator), timestamp);
      }
   }

   private static class BooleanTermHandler extends AttributeTermHandler<Boolean> {

      BooleanTermHandler(String propertyDefinition, String attributeName) {
         super(propertyDefinition, Boolean.class, attributeName);
      }

      @Override
      protected void handle(String property, Operator operator, Boolean value, WindchillOslcQueryContext context) {
         // The Boolean goes straight into the condition, so LESS_THAN or GREATER_THAN yield "<" or
         // ">" comparisons on it.
         context.addCondition(attributeName, comparisonOperator(operator), value);
      }
   }

   /**
    * Used for the user lookup error log and passed to OslcResponses when building the thrown
    * error.
    */
   private static final Logger LOGGER = LoggerFactory.getLogger(WhereTermHandlers.class);

   /** Base class to handle an OSLC where term mapped to a Windchill attribute */
   private static abstract class AttributeTermHandler<V> extends QueryWhereTermHandler<V, WindchillOslcQueryContext> {
      /**
       * Windchill attribute path used in conditions; the status handlers always set it to
       * "state.state".
       */
      final String attributeName;

      AttributeTermHandler(String propertyDefinition, Class<V> type, String attributeName) {
         super(propertyDefinition, type);
         this.attributeName = attributeName;
      }

      /** Convert OSLC operator into query operator */
      final String comparisonOperator(Operator operator) {
         // Operators not listed here, such as those for fuzzy or set matching, fall back to "=".
         switch (operator) {
            case EQUALS:
               return "=";
            case NOT_EQUALS:
               return "<>";
            case LESS_THAN:
               return "<";
            case GREATER_THAN:
               return ">";
            case LESS_EQUALS:
               return "<=";
            case GREATER_EQUALS:
               return ">=";
            default:
               return "=";
         }
      }

      final String likeOperator(Operator operator) {
         // Only NOT_EQUALS negates, and every other operator, LESS_THAN included, gives plain
         // LIKE.
         return operator == Operator.NOT_EQUALS ? "NOT LIKE" : "LIKE";
      }

      final String inOperator(Operator operator) {
         // Same rule as likeOperator: NOT_EQUALS gives NOT IN, anything else IN.
         return operator == Operator.NOT_EQUALS ? "NOT IN" : "IN";
      }

      final <T> ArrayExpression operands(T[] values) {
         // Wraps the values as one array operand for IN conditions.
         return new ArrayExpression(values);
      }
   }

   /**
    * Each factory hides the handler class behind the shared QueryWhereTermHandler type, with the
    * value type fixing how the term's value is parsed: String[] here, so several values are
    * accepted.
    */
   static QueryWhereTermHandler<String[], WindchillOslcQueryContext> string(String propertyDefinition, String attributeName) {
      return new StringTermHandler(propertyDefinition, attributeName);
   }

   static QueryWhereTermHandler<Boolean, WindchillOslcQueryContext> bool(String propertyDefinition, String attributeName) {
      return new BooleanTermHandler(propertyDefinition, attributeName);
   }

   /**
    * statusValue is the literal state that the boolean term tests for, compared against
    * "state.state".
    */
   static QueryWhereTermHandler<Boolean, WindchillOslcQueryContext> status(String propertyDefinition, String statusValue) {
      return new StatusTermHandler(propertyDefinition, statusValue);
   }

   static QueryWhereTermHandler<Date, WindchillOslcQueryContext> date(String propertyDefinition, String attributeName) {
      return new DateTermHandler(propertyDefinition, attributeName);
   }

   /**
    * A single URI is accepted, so one user per term.
    */
   static QueryWhereTermHandler<URI, WindchillOslcQueryContext> user(String propertyDefinition, String attributeName) {
      return new UserTermHandler(propertyDefinition, attributeName);
   }

   static QueryWhereTermHandler<String, WindchillOslcQueryContext> organization(String propertyDefinition, String attributeName) {
      return new OrganizationTermHandler(propertyDefinition, attributeName);
   }

   /**
    * No attribute name is taken because the handler always works on "state.state" with the
    * RESOLVED and CLOSED states.
    */
   static QueryWhereTermHandler<Boolean, WindchillOslcQueryContext> statusInProgress(String propertyDefinition) {
      return new StatusInProgressTermHandler(propertyDefinition);
   }

   static QueryWhereTermHandler<URI[], WindchillOslcQueryContext> enumeration(String propertyDefinition, String attributeName) {
      return new EnumTermHandler(propertyDefinition, attributeName);
   }

   static QueryWhereTermHandler<String[], WindchillOslcQueryContext> partStatus(String propertyDefinition, String attributeName) {
      return new PartStatusTermHandler(propertyDefinition, attributeName);
   }

   static QueryWhereTermHandler<String[], WindchillOslcQueryContext> view(String propertyDefinition, String attributeName) {
      return new ViewTermHandler(propertyDefinition, attributeName);
   }

   /**
    * The handler's property is the link type's own property definition, so one handler is needed
    * per link type.
    */
   static QueryWhereTermHandler<URI[], WindchillOslcQueryContext> linkType(LinkType linkType) {
      return new LinkTypeTermHandler(linkType);
   }

   /**
    * The wildcard handler catches link terms on "*".
    */
   static QueryWhereTermHandler<URI[], WindchillOslcQueryContext> wildcard() {
      return new WildcardTermHandler();
   }

   /**
    * Only the static factories are meant to be used, so no instance can be created.
    */
   private WhereTermHandlers() {
      // no instance
   }

   private static void handleException(String property, String attributeName) {
      // The localized message names both the OSLC property and the Windchill attribute, so the
      // error shows which mapping failed.
      final String message = NLS.bind(Messages.WhereTermHandlers_OSLC_QUERY_ERROR, new Object[] { property, attributeName });
      final OslcError err = OslcErrors.serverError(Errors.WhereTermHandlers_OSLC_QUERY_ERROR, message).build();
      // The built exception is thrown rather than returned, so every caller stops at this call
      // even though the method is declared void.
      throw OslcResponses.of(err, LOGGER).buildException();
   }
}
