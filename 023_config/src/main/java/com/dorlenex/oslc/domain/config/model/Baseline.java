/*
 * Models a configuration baseline as an OSLC resource. Annotations on each getter give the
 * property URI, cardinality, value type and range that oslc4j reads by reflection. Single links
 * and the commit time are plain fields with get/set pairs. The three multi-valued links are sets
 * handled through ResourceFields: its get turns a set into a typed array, and the results of its
 * set and add are assigned back to the field.
 */
package com.dorlenex.oslc.domain.config.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.Date;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://open-services.net/ns/config#")
@OslcResourceShape(title = "Baseline Resource Shape", describes = "http://open-services.net/ns/config#Baseline")
public class Baseline extends Configuration {

  /**
   * Single-valued links and the commit time start out null, and the setters store whatever they
   * are given, including null.
   */
  private URI baselineOfStream;
  private Date committed;
  /**
   * Multi-valued properties are held as sets, so a URI added twice is stored only once. They are
   * read and written only through ResourceFields.
   */
  private Set<URI> committers;
  private URI streams;
  private Set<URI> previousBaselines;
  private Set<URI> accepts;  

  public Baseline() {
    // Every new instance gets the config Configuration type URI added to its types through
    // addType.
    addType(URI.create("http://open-services.net/ns/config#Configuration"));
  }

  /**
   * The shape marks this exactly-one and read-only, but those flags only describe the resource to
   * clients. The Java setter below still accepts any value, including null.
   */
  @OslcDescription("Indicates the stream of which this is a baseline.")
  @OslcPropertyDefinition("http://open-services.net/ns/config#baselineOfStream")
  @OslcTitle("Baseline of Stream")
  @OslcName("baselineOfStream")
  @OslcOccurs(Occurs.ExactlyOne)
  @OslcReadOnly(true)
  @OslcValueType(ValueType.Resource)
  @OslcRepresentation(Representation.Reference)
  @OslcRange("http://open-services.net/ns/config#Configuration")
  public URI getBaselineOfStream() {
      return this.baselineOfStream;
  }

  public void setBaselineOfStream(URI baselineOfStream) {
      this.baselineOfStream = baselineOfStream;
  }   

  @OslcDescription("Date and time this configuration was committed as a baseline.")
  @OslcPropertyDefinition("http://open-services.net/ns/config#committed")
  @OslcTitle("Committed")
  @OslcName("committed")
  @OslcOccurs(Occurs.ZeroOrOne)
  @OslcReadOnly(true)
  @OslcValueType(ValueType.DateTime)
  public Date getCommited() {
      return this.committed;
  }

  public void setCommited(Date committed) {
      this.committed = committed;
  }

  @OslcDescription("The entity that committed this configuration as a baseline.")
  @OslcName("committer")
  @OslcPropertyDefinition("http://open-services.net/ns/config#committer")
  @OslcRange("http://xmlns.com/foaf/0.1/Person")
  @OslcOccurs(Occurs.ZeroOrMany)
  @OslcTitle("Committer")
  @OslcReadOnly(true)
  public URI[] getCommitters() {
    // Builds a URI array from the backing set through ResourceFields.get. The URI.class argument
    // supplies the element type of the array.
    return ResourceFields.get(this.committers, URI.class);
  }

  public void setCommitters(URI[] committers) {
      // The helper's result replaces the field, so the update is kept even when the helper returns
      // a different set from the one it was passed.
      this.committers = ResourceFields.set(this.committers, committers);
  }

  public void addCommitter(URI committer) {
      this.committers = ResourceFields.add(this.committers, committer);
  }

  @OslcDescription("The Linked Data Platform Container that contains all the streams derived from this baseline.")
  @OslcPropertyDefinition("http://open-services.net/ns/config#streams")
  @OslcTitle("Streams")
  @OslcName("streams")
  @OslcOccurs(Occurs.ExactlyOne)
  @OslcReadOnly(true)
  @OslcValueType(ValueType.Resource)
  @OslcRepresentation(Representation.Reference)
  @OslcRange("http://www.w3.org/ns/ldp#Container")
  public URI getStreams() {
      return this.streams;
  }

  public void setStreams(URI streams) {
      this.streams = streams;
  }  

  @OslcDescription("A reference to the immediately preceeding baseline of the same stream. Multiple instances of this property imply the stream was merged from one or more baselines before this baseline was taken.")
  @OslcPropertyDefinition("http://open-services.net/ns/config#previousBaseline")
  @OslcTitle("Previous Baseline")
  @OslcName("previousBaseline")
  @OslcOccurs(Occurs.ZeroOrMany)
  @OslcReadOnly(true)
  @OslcValueType(ValueType.Resource)
  @OslcRepresentation(Representation.Reference)
  @OslcRange("http://open-services.net/ns/config#Baseline")
  public URI[] getPreviousBaselines() {
    // By the description, several previous baselines mean a merge. Their order is not kept,
    // because the values sit in a set.
    return ResourceFields.get(this.previousBaselines, URI.class);
  }

  public void setPreviousBaselines(URI[] previousBaselines) {
      this.previousBaselines = ResourceFields.set(this.previousBaselines, previousBaselines);
  }

  public void addPreviousBaseline(URI previousBaseline) {
      this.previousBaselines = ResourceFields.add(this.previousBaselines, previousBaseline);
  }

  @OslcDescription("Indicates a type of configuration that was acceptable as a contribution to the stream of which this is a baseline. If not empty, this baseline is a GC.")
  @OslcName("accepts")
  @OslcOccurs(Occurs.ZeroOrMany)
  @OslcPropertyDefinition("http://open-services.net/ns/config#accepts")
  @OslcReadOnly(true)
  @OslcTitle("Accepts")
  @OslcValueType(ValueType.Resource)
  @OslcRepresentation(Representation.Reference)
  @OslcRange("http://www.w3.org/2000/01/rdf-schema#Class")
  public URI[] getAccepts() {
      // By the description, a non-empty accepts list makes this baseline a GC. Nothing in this
      // class derives that, so callers have to inspect the returned array themselves.
      return ResourceFields.get(this.accepts, URI.class);
  }

  public void setAccepts(URI[] accepts) {
      this.accepts = ResourceFields.set(this.accepts, accepts);
  }

  public void addAccept(URI accept) {
      this.accepts = ResourceFields.add(this.accepts, accept);
  }

}
