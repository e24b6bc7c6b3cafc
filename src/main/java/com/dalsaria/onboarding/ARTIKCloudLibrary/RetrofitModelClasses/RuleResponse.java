/*
 * Holds one rule of the user, as the data list of GetRulesListResponse decodes it, with a getter
 * and a setter for every field. RulesAdapter shows its name, description and enabled state, and
 * hands the whole object to its callback.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch the information of a particular rule
 */
public class RuleResponse {

  @SerializedName("id")
  private String id;

  @SerializedName("aid")
  private String aid;

  @SerializedName("uid")
  private String uid;

  @SerializedName("name")
  private String name;

  @SerializedName("description")
  private String description;

  @SerializedName("scope")
  private String scope;

  /**
   * This is a primitive, so a reply without the key reads as false, and RulesAdapter shows that as
   * an unchecked switch.
   */
  @SerializedName("enabled")
  private boolean enabled;

  /**
   * The JSON key is isTestable while the field is testable, so this annotation carries the name
   * change and the getter can be isTestable.
   */
  @SerializedName("isTestable")
  private boolean testable;

  @SerializedName("createdOn")
  private long createdOn;

  @SerializedName("modifiedOn")
  private long modifiedOn;

  /**
   * The rule definition stays an untyped JsonObject, the same type that RuleBody sends under its
   * rule key.
   */
  @SerializedName("rule")
  private JsonObject rule;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getAid() {
    return aid;
  }

  public void setAid(String aid) {
    this.aid = aid;
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getScope() {
    return scope;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isTestable() {
    return testable;
  }

  public void setTestable(boolean testable) {
    this.testable = testable;
  }

  public long getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(long createdOn) {
    this.createdOn = createdOn;
  }

  public long getModifiedOn() {
    return modifiedOn;
  }

  public void setModifiedOn(long modifiedOn) {
    this.modifiedOn = modifiedOn;
  }

  public JsonObject getRule() {
    return rule;
  }

  public void setRule(JsonObject rule) {
    this.rule = rule;
  }

}
