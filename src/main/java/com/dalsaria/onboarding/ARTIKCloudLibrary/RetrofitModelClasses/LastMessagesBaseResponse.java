/*
 * Maps a last-messages response: the "sdids" string, the reported "size" and the message list
 * under "data", each with a getter and setter.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to fetch the information about last messages
 */
public class LastMessagesBaseResponse {
  @SerializedName("sdids")
  private String sdids;

  @SerializedName("size")
  private int size;

  /**
   * Starts as an empty list, so getMessages gives no entries rather than null when "data" is
   * absent; setMessages replaces the list object itself.
   */
  @SerializedName("data")
  private List<MessageResponse> messages = new ArrayList<>();


  public int getSize() {
    return size;
  }

  public List<MessageResponse> getMessages() {
    return messages;
  }

  public String getSdids() {
    return sdids;
  }

  public void setSdids(String sdids) {
    this.sdids = sdids;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public void setMessages(List<MessageResponse> messages) {
    this.messages = messages;
  }
}
