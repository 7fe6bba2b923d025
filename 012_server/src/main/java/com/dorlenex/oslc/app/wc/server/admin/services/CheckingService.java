/*
 * Builds the JSON report behind the connection check and, separately, an HTML fragment about
 * missing library classes for an install report. check fills one builder first with a "friends"
 * object that maps each friend title to OK, a validation error or a timeout text. It then adds a
 * "trsEventQueues" object that maps each queue name to its state. checkDependencies is static and
 * independent of that flow: it picks a dependency list resource according to which Jena classes
 * are present, then tries to load each listed class.
 */
package com.dorlenex.oslc.app.wc.server.admin.services;

import com.dorlenex.oslc.app.wc.server.admin.nls.Messages;
import com.dorlenex.oslc.app.wc.server.trs.TrsEventQueueHelper;
import com.dorlenex.oslc.client.oauth.Friends;
import com.dorlenex.oslc.client.requests.Validations;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.solstice.core.util.XmlFactories;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class CheckingService {

   private static final Logger LOGGER = LoggerFactory.getLogger(CheckingService.class);

   /**
    * Used only to read the per-friend request timeout, in milliseconds.
    */
   private final ConfigurationAdminService configurationAdminService = new ConfigurationAdminService();

   /**
    * Friends are checked one after another, each on its own single-thread executor, and each wait
    * is bounded by the configured timeout. The worst case is therefore about the number of friends
    * times that timeout: three friends at 5000 ms can take 15 s. Results are keyed by title, so
    * friends that share a title end up as one entry.
    */
   private void checkFriendsConnection(JsonObjectBuilder checkData) throws ConsumerStoreException {
      FriendStore friendsManager = OAuthServer.getInstance().getFriendStore();
      // Synchronized because the validation task writes from an executor thread while this thread
      // may write a timeout or error for the same title.
      Map<String, String> connectionStatus = Collections.synchronizedMap(new HashMap<>());
      friendsManager.getAllFriends().forEach(friend -> {
         ExecutorService executorService = Executors.newSingleThreadExecutor();
         // First the friend's rootservices document is validated. Then the friend itself is
         // validated against the parsed result, using a client built from its consumer key and
         // secret. The first step that fails supplies the message.
         Future<?> future = executorService.submit(() -> {
            LOGGER.debug("Validating rootservices: {}", friend.getRootServices());
            Validations.ValidationResult<RootServices> result = Validations.validateRootServices(friend.getRootServices(),
                  RootServices.class, Collections.emptyList());
            if (!result.isValid()) {
               // putIfAbsent keeps a task that finishes after its timeout from overwriting the
               // timeout message already stored.
               connectionStatus.putIfAbsent(friend.getTitle(), result.getErrorMessage());
            } else {
               RootServices rootServices = result.getResult();
               LOGGER.debug("Validating friend: {}", friend.getRootServices());
               Validations.ValidationResult<Void> friendValidationResult = Validations.validateFriend(rootServices,
                     Friends.createFriend(friend.getRootServices(), friend.getConsumerKey(), friend.getConsumerSecret()),
                     Collections.emptyList());
               if (!friendValidationResult.isValid()) {
                  connectionStatus.putIfAbsent(friend.getTitle(), friendValidationResult.getErrorMessage());
               } else {
                  connectionStatus.putIfAbsent(friend.getTitle(), "OK");
               }
            }
         });
         try {
            // The timeout is read from configuration for each friend, so a failure to read it is
            // also reported per friend.
            future.get(configurationAdminService.getRequestTimeout(), TimeUnit.MILLISECONDS);
         } catch (TimeoutException e) {
            // The task is not cancelled and may keep running after this message is stored.
            connectionStatus.put(friend.getTitle(), Messages.CheckingService_TIMEOUT);
         } catch (WTPropertyVetoException | WTException e) {
            LOGGER.warn(Messages.CheckingService_TIMEOUT_NOT_RETRIEVED_FROM_DATABASE, e);
            connectionStatus.put(friend.getTitle(), Messages.CheckingService_TIMEOUT_NOT_RETRIEVED_FROM_DATABASE);
         } catch (InterruptedException e) {
            LOGGER.warn(Messages.CheckingService_TIMEOUT_ON_FRIEND, e);
            // Restores the interrupt flag after logging, so code further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
         } catch (ExecutionException e) {
            LOGGER.warn(Messages.CheckingService_TIMEOUT_ON_FRIEND, e);
            // An exception thrown inside the task is reported as the string form of its cause.
            connectionStatus.put(friend.getTitle(), String.valueOf(e.getCause()));
         }
         // shutdown accepts no more work but lets a running task finish, and the thread is
         // released once that task ends.
         executorService.shutdown();
      });
      JsonObjectBuilder connectionStatusBuilder = Json.createObjectBuilder();
      // Copies the map into JSON once every friend has been handled; an empty friend list gives
      // "friends": {}.
      connectionStatus.forEach(connectionStatusBuilder::add);
      checkData.add("friends", connectionStatusBuilder.build());
   }

   /**
    * A later entry with the same queue name replaces an earlier one. A JSON failure is logged, and
    * the trsEventQueues key is then left out of the report rather than failing the whole check.
    */
   private void checkTrsEventQueues(JsonObjectBuilder checkData) {
      Map<String, String> queueStatuses = new HashMap<>();
      new TrsEventQueueHelper().getQueueStatusList().forEach(status -> queueStatuses.put(status.getQueueName(), status.getQueueState()));
      try {
         JsonObjectBuilder queueStatusesBuilder = Json.createObjectBuilder();
         queueStatuses.forEach(queueStatusesBuilder::add);
         checkData.add("trsEventQueues", queueStatusesBuilder.build());
      } catch (JsonException e) {
         LOGGER.error(e.getMessage(), e);
      }
   }

   /**
    * Both sections go into the same builder. A ConsumerStoreException from the friend store aborts
    * the check before any queue is read.
    */
   public JsonObject check() throws ConsumerStoreException {
      JsonObjectBuilder checkDataBuilder = Json.createObjectBuilder();
      checkFriendsConnection(checkDataBuilder);
      checkTrsEventQueues(checkDataBuilder);
      return checkDataBuilder.build();
   }

   /**
    * Check dependencies of Oslc Server for Windchill and return an html fragment to be injected into an install report
    *
    * @return html fragment containing the list of missing dependencies or no missing dependencies
    */
   public static String checkDependencies() {
      List<String> classNotFoundList = new ArrayList<>();
      String dependenciesFile = getDependenciesFile();
      if (dependenciesFile == null) {
         return "<p>OSLC Connect for Windchill detected the Jena dependency is missing.</p>";
      }
      try {
         // The chosen resource is loaded through this class's class loader, and the text of each
         // dependency element is taken as a fully qualified class name.
         InputStream in = CheckingService.class.getClassLoader().getResourceAsStream(dependenciesFile);
         Document doc = XmlFactories.newDocumentBuilder().parse(in);
         doc.getDocumentElement().normalize();
         NodeList nodeList = doc.getElementsByTagName("dependency");
         for (int itr = 0; itr < nodeList.getLength(); itr++) {
            Node node = nodeList.item(itr);
            String dependencyName = node.getTextContent();
            try {
               // Only a ClassNotFoundException counts a dependency as missing; a class that is
               // found is simply loaded.
               Class.forName(dependencyName);
            } catch (ClassNotFoundException e) {
               classNotFoundList.add(dependencyName);
            }
         }
      } catch (IOException | ParserConfigurationException | SAXException e) {
         // A read or parse failure gives one generic paragraph instead of a partial list.
         return "<p>An unexpected error occurred. Failed to check dependencies.</p>";
      }
      StringBuilder builder = new StringBuilder();
      // For example, missing classes A and B produce the heading paragraph followed by
      // <ul><li>A</li><li>B</li></ul>, in the order the names appear in the file.
      if (!classNotFoundList.isEmpty()) {
         builder.append("<p>OSLC Connect for Windchill detected the following missing dependencies:</p>");
         builder.append("<ul>");
         for (String classNotFound : classNotFoundList) {
            builder.append("<li>" + classNotFound + "</li>");
         }
         builder.append("</ul>");
      } else {
         builder.append("<p>OSLC Connect for Windchill did not detect any missing dependencies.</p>");
      }
      return builder.toString();
   }

   /**
    * Returns the jena4 resource when org.apache.jena.rdf.model.ReifiedStatement can be loaded and
    * the jena5 resource otherwise, so the result is always one of these two file names.
    */
   private static String getDependenciesFile() {
      try {
         Class.forName("org.apache.jena.rdf.model.ReifiedStatement");
         return "windchillDependencies_jena4.xml";
      } catch (ClassNotFoundException e) {
         return "windchillDependencies_jena5.xml";
      }
   }
}
