/*
 * Holds one interaction entry. JSON-mapped fields cover dates, duration, product, agenda, link,
 * contact details and links. Client-only fields hold date copies, a delete URL, times, a sort key,
 * a selection flag and extra text. Instances come either from Gson or from the constructor, and
 * compareTo orders them by sortKey so lists of them can be sorted.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InteractionEndPoint implements Comparable {

    @SerializedName("duration")
    @Expose
    private Integer duration;

    /**
     * Client-only fields. Gson builds classes that lack a no-argument constructor without running
     * any constructor, so on that path these start as null rather than the empty strings here.
     */
    public String fromDateCopy = "";
    public String toDateCopy = "";
    public String productDeleteUrl = "";
    public String toTime = "";
    public String fromTime = "";
    /**
     * Has no default, so it stays null until the constructor or a caller sets it; compareTo needs
     * it non-null on both sides.
     */
    public String sortKey;
    public boolean selected = false;
    public String extraInfo = "";


    @SerializedName("fromDate")
    @Expose

    private String fromDate;
    @SerializedName("toDate")
    @Expose
    private String toDate;
    @SerializedName("productId")
    @Expose
    private Integer productId;
    @SerializedName("agenda")
    @Expose
    private String agenda;
    @SerializedName("productName")
    @Expose
    private String productName;
    @SerializedName("isActive")
    @Expose
    private Boolean isActive;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("_links")
    @Expose
    private EndPointLinks links;
    @SerializedName("hashcode")
    @Expose
    private String hashcode;
    @SerializedName("email")
    @Expose
    private String email;

    /**
     * Arguments map by position onto fields with different names: agentOnDutyName fills name,
     * agentOnDuty fills productName, comment fills extraInfo, videoCallLink fills link, and
     * deleteLinkURL fills productDeleteUrl. duration, hashcode, isActive, toTime and fromTime are
     * not set here.
     */
    public InteractionEndPoint(String agentOnDutyName, String fromDateCopy, String toDateCopy, String fromDate, String toDate, String sortKey, String comment,
                               String agenda, String videoCallLink, String agentOnDuty, EndPointLinks links, String deleteLinkURL, Integer productId,
                               String mobile, String participantEmail, boolean selected) {
        this.name = agentOnDutyName;
        this.fromDateCopy = fromDateCopy;
        this.toDateCopy = toDateCopy;
        this.fromDate = fromDate;
        this.sortKey = sortKey;
        this.toDate = toDate;
        this.extraInfo = comment;
        this.agenda = agenda;
        this.link = videoCallLink;
        this.productName = agentOnDuty;
        this.links = links;
        this.productDeleteUrl = deleteLinkURL;
        this.productId = productId;
        this.mobileNumber = mobile;
        this.email = participantEmail;
        this.selected = selected;

    }

    public String getAgenda() {
        return agenda;
    }



    /**
     * Compares sortKey strings character by character: "10:00" sorts before "9:30" because '1'
     * precedes '9'. Passing anything but an InteractionEndPoint throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        InteractionEndPoint interactionEndPoint = (InteractionEndPoint) o;
        return this.sortKey.compareTo(interactionEndPoint.sortKey);
    }

    public String getEmail() {
        return email;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getLink() {
        return link;
    }

    public EndPointLinks getLinks() {
        return links;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }

    public Integer getProductId() {
        return productId;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getProductName() {
        return productName;
    }

    public String getToDate() {
        return toDate;
    }

    /**
     * Prints every JSON-mapped field, the date and time copies and the delete URL, but not
     * sortKey, selected or extraInfo.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("InteractionEndPoint{");
        sb.append("duration=").append(duration);
        sb.append(", email='").append(email).append('\'');
        sb.append(", hashcode='").append(hashcode).append('\'');
        sb.append(", fromDate='").append(fromDate).append('\'');
        sb.append(", toDate='").append(toDate).append('\'');
        sb.append(", productId=").append(productId);
        sb.append(", agenda='").append(agenda).append('\'');
        sb.append(", productName='").append(productName).append('\'');
        sb.append(", isActive=").append(isActive);
        sb.append(", link='").append(link).append('\'');
        sb.append(", mobileNumber='").append(mobileNumber).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", links=").append(links);
        sb.append(", fromDateCopy='").append(fromDateCopy).append('\'');
        sb.append(", toDateCopy='").append(toDateCopy).append('\'');
        sb.append(", productDeleteURL='").append(productDeleteUrl).append('\'');
        sb.append(", toTime='").append(toTime).append('\'');
        sb.append(", fromTime='").append(fromTime).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
