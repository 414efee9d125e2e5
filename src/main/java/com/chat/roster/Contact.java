/*
 * Models one chat roster entry: it wraps a RosterItem that holds the JID, name and network, and it
 * keeps a Vector of TaskWatcher resources along with the presence values derived from them.
 * setResourceState merges each incoming presence into the resource list and then rewrites the
 * contact-level subscription and presence bytes. getState combines those bytes with the roster
 * item's subscriptionType and ask through computeState, and many visibility and capability checks
 * build on that result. Static helpers split JID strings into their user, bare and resource parts
 * and map protocol and subscription names to and from byte codes.
 */
package com.chat.roster;

import java.util.Vector;

import unnamed.ContactsView;
import unnamed.ScreenArea;
import unnamed.RosterItem;
import unnamed.StringTable;
import unnamed.TaskWatcher;

/**
 * General class that applies to all contact types
 * 
 */
public class Contact
{
    /**
     * Defaults to 3, and the main constructor only overrides it when given a nonzero state;
     * setResourceState later overwrites it with the resource's major value.
     */
    public byte subscription = 3;
    /**
     * Holds a presence code in the 0..4 range produced by parsePresence; getState passes it to
     * computeState.
     */
    private byte presence;
    public boolean loaded;
    /**
     * Holds the fallback status text that setResourceStatus stores when no resource matches;
     * hasFeature searches it only when there are no resources.
     */
    private String offlineStatus;
    public boolean hidden;
    public boolean muted;
    public String alias;
    public boolean visible;
    private String nickname;
    private String statusMessage;
    private String resource;
    /**
     * Holds TaskWatcher entries, one per resource name; findResource and setResourceState look
     * entries up by their name field.
     */
    private Vector resources;
    private RosterItem rosterItem;
    private ScreenArea conversation;
    private boolean subscribed;

    // ----------------------------------------------------------

    /**
     * @return the status message of this contact
     */
    public final String getStatusMessage()
    {
        return this.statusMessage;
    }

    /**
     * Returns the status message of the given contact.
     */
    public static String statusMessageOf(Contact contact)
    {
        return contact.statusMessage;
    }


    /**
     * Method acquires open conversation with this contact.
     * 
     * @return ScreenArea class instance.
     */
    public final ScreenArea getConversation()
    {
        return this.conversation;
    }


    public final String getNickname()
    {
        return this.nickname;
    }

    public final Vector getResources()
    {
        return this.resources;
    }

    public final RosterItem getRosterItem()
    {
        return this.rosterItem;
    }

    public final boolean isSubscribed()
    {
        return subscribed;
    }

    /**
     * 
     * @return boolean
     */
    public final boolean isReachable()
    {
        // Reachable requires both the roster item's network check and a nonzero computed state, so
        // a state of 0 is never reachable.
        if (rosterItem.isNimbuzzNetwork() && getState() != 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 
     * @return boolean
     */
    public final boolean supportsGps()
    {
        // GPS support needs subscription byte 2 and a resource advertising "gps-v1"; hasFeature
        // skips resources whose major is 3 for this feature.
        if (((this.subscription == 2) && this.hasFeature("gps-v1")))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 
     * @return boolean
     */
    public final boolean isNotifiable()
    {
        // Both markers are checked, so a contact whose resources advertise both the on and off
        // flags counts as not notifiable.
        if (this.hasFeature("notifiable-on") && !this.hasFeature("notifiable-off"))
        {
            return true;
        } else
        {
            return false;
        }
    }
    
   /**
    * gets true, when the state for the contact is offline and
    * the contact is not notifiable
    * @return boolean
    */
   public final boolean isOfflineNoNotify()
   {
       // State 5 is the value computeState returns for an unsubscribed account or for subscription
       // 3; it counts here only when isNotifiable is false.
       if(this.getState() == 5 && !this.isNotifiable())
       {
           return true;
       } else 
       {
           return false;
       }

   }
    
    
    /**
     * gets true if the JID belongs to a conference
     * 
     * @return boolean
     */
    public final boolean isConference()
    {
        // A plain substring test, so "@conference" anywhere in the bare JID qualifies, whatever
        // domain follows it.
        if (getJid().indexOf("@conference") != -1)
        {
            return true;
        } else
        {
            return false;
        }
    }

    // AKA Presence
    private static int parsePresence(String presenceText)
    {
        // A null text leaves 0; otherwise the comparison ignores case, so "AWAY" gives 2, "xa"
        // gives 3, "dnd" gives 4 and any other text gives 1.
        int presence = 0;
        if (presenceText != null)
        {
            if (!presenceText.toLowerCase().equals("away"))
            {
                if (!presenceText.toLowerCase().equals("xa"))
                {
                    if (!presenceText.toLowerCase().equals("dnd"))
                    {
                        presence = 1; // default is available
                    } else
                    {
                        presence = 4;
                    }

                } else
                {
                    presence = 3;
                }
            } else
            {
                presence = 2;
            }
        }
        return presence;
    }

    public static int parseSubscription(String subscription)
    {
        // The match is case-sensitive: "from" gives 2, "to" 1, "both" 3, "remove" 4, and null or
        // any other text gives 0; subscriptionName maps codes 0..3 back to these words.
        if (subscription != null)
        {
            if (subscription.equals("from"))
            {
                return 2;
            }
            if (subscription.equals("to"))
            {
                return 1;

            }
            if (subscription.equals("both"))
            {
                return 3;
            }
            if (subscription.equals("remove"))
            {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Method for resolving a state value of a specific contact from the
     * account state, the account subscription state, the contact
     * subscription, the presence and the network name.
     */

    public static int computeState(int accountState, int subscriptionState, int subscription, int presence,
            String networkName)
    {
        int state = 0;
        // Example: accountState 0 with subscriptionState 1 skips the early return and yields 0,
        // while any other subscriptionState yields 5.
        if (accountState == 0)
        {
            if (subscriptionState != 1)
            {
                return 5;
            }
        } else if ((accountState == 3) || (accountState == 1) || ("gtalk".equals(networkName)))
        {
            // For active accounts (state 3 or 1, or one fixed network name), subscription 2 or 7
            // turns presence 2 or 3 into state 2, presence 4 into 4, and anything else into 1.
            if (subscription == 2 || subscription == 7)
            {
                if (presence == 2 || presence == 3)
                {
                    return 2;
                } else if (presence == 4)
                {
                    return 4;
                } else
                {
                    return 1;
                }
            } else if (subscription == 3)
            {
                // Subscription 3 yields 5, and any other subscription code falls through to 0.
                state = 5;
            }
        }
        return state;
    }

   /**
    * Decides on protocol id.
    * 
    * @param jid
    *            The jid to scan.
    * @return The protocol id of the jid.
    */

   public static String getProtocolOf( String jid )
   {
       // The widget case needs both the marker, compared without case, and the service domain
       // suffix; the three fixed mail domains that follow all map to one shared network name.
       if( jid.toLowerCase().indexOf( "@widget" ) != -1
               && jid.endsWith( StringTable.getServiceDomain() ) )
       {
           return "widget";
       }
       else if( jid.endsWith( "@gmail.com" ) )
       {
           return "gtalk";
       }
       else if( jid.endsWith( "@gtalk.com" ) )
       {
           return "gtalk";
       }
       else if( jid.endsWith( "@googlemail.com" ) )
       {
           return "gtalk";
       }

       // To guess the various nxx-protocols
       else if (hasServiceDomain( jid ))
       {
           // Takes the label between the '@' and the next dot, so "user@net.<service domain>"
           // yields "net".
           int at = jid.indexOf( "@" ) + 1;

           int dot = jid.indexOf( ".", at );

           // When the dot comes right after the '@', as in "user@.x", the substring would be
           // empty, so the default network name is returned instead.
           if (dot > at)
               return jid.substring( at, dot );
       }

       return "nimbuzz";
   }

   /**
    * @param jid
    * @return
    */
   public static String stripDomain( String jid )
   {
       // Non-conference JIDs with a '%' that end in ".<service domain>" are cut at the '%', so
       // "a%b@x.<service domain>" gives "a"; otherwise they are cut at the '@', or returned whole
       // when there is no '@'.
       if( jid.indexOf( "@conference" ) == -1 )
       {
           int perc = jid.indexOf( "%" );

           if( perc != -1
                   && jid.endsWith( "." + StringTable.getServiceDomain() ) )
           {
               return jid.substring( 0, perc );
           } else
           {
               int index = jid.indexOf( "@" );
               if (index == -1)
                   return jid;
               else
                   return jid.substring( 0, index );
           }

       } else
       {
           // Conference JIDs keep the text after the first '/'; with no '/', indexOf gives -1, so
           // the whole JID comes back.
           return jid.substring( jid.indexOf( "/" ) + 1 );
       }
   }

   /**
    * gets true if the JID is a valid participant ID from the nxx-server domain
    * @param jid
    * @return
    */
   public static boolean hasServiceDomain( String jid )
   {
       // Both conditions must hold, so a bare domain ending in the suffix without an '@' does not
       // qualify.
       return jid.indexOf( "@" ) >= 0 && jid.endsWith( "." + StringTable.getServiceDomain() );
   }

    // ----------------------------------------------------------

    /**
     * 
     * return String containing the first resource of this contact, which
     * supports the capability keyword.
     * 
     * return empty string if this contact has currently no resources supporting
     * the capability
     * 
     */
    public final String getGpsResource()
    {
        int count;
        int i;
        TaskWatcher resource;
        String gpsResourceId = "";

        // Resources whose major is 3 are skipped, and the first remaining one in list order that
        // has the capability wins; the result carries a leading '/' so it can be appended to a
        // bare JID.
        if ((this.resources != null) && (this.resources.size() > 0))
        {
            count = this.resources.size();
            if (count > 0)
            {
                for (i = 0; i < count; i++)
                {
                    resource = (TaskWatcher) resources.elementAt(i);
                    if (resource.major != 3)
                    {
                        // resource is online
                        // check for capability "gps-v1"
                        if (resource.containsType("gps-v1"))
                        {
                            // yep got it
                            return "/" + resource.name;
                        }
                    }
                }
            }
        }

        return gpsResourceId;
    }


   /**
    * The resource JID contains a resource name attached after a "/" in a JID.
    * 
    * @param jid
    * @param major
    * @param minor
    * @param build
    * @return whether the state shown is now that resource's
    */
   public final boolean setResourceState(String jid, int major, String minor, int build)
   {
        if (jid != null)
        {
            // Only a JID with a '/' updates a single resource; a JID without one sets the
            // contact-level values directly and returns true.
            int init = jid.indexOf("/");
            if (init != -1)
            {
                String user = jid.substring(init + 1);
                int size = this.resources.size();
                TaskWatcher resource = null;
                int loc = 0;
                // The name is compared without case; resource is reset to null after each miss so
                // that it stays null when nothing matches, and an empty list also leaves it null.
                while (loc < size)
                {
                    resource = (TaskWatcher) this.resources.elementAt(loc);
                    if (user.toLowerCase().equals(resource.name.toLowerCase()))
                    {
                        break;
                    }
                    loc++;
                    resource = null;
                }
                if (resource == null)
                {
                    resource = new TaskWatcher(this, user);
                    resources.addElement(resource);
                }
    
                // The presence text is parsed into minor and the priority is narrowed to a byte,
                // so a build of 200 becomes -56 and ranks below 0.
                resource.major = (byte) major;
                resource.minor = (byte) Contact.parsePresence(minor);
                resource.build = (byte) build;
                final TaskWatcher updated = resource;
    
                boolean offline = false;
                boolean busy = false;
    
                // Starting at Byte.MIN_VALUE with >= means some resource is always picked, since
                // the list holds at least the updated one; on equal priority the later entry wins.
                byte highestPriority = Byte.MIN_VALUE;
                TaskWatcher highestPriorityResource = null;
                int size2 = this.resources.size();
                for (int i = 0; i < size2; i++)
                {
                    resource = (TaskWatcher) this.resources.elementAt(i);
                    if (resource.build >= highestPriority)
                    {
                        highestPriority = resource.build;
                        highestPriorityResource = resource;
                    }
        
                    // A single resource with major 2 and presence 0 or 1 is enough to force the
                    // contact to subscription 2 with presence 1, whatever the others report.
                    if ((resource.major == 2 && ((resource.minor == 1) || (resource.minor == 0))) == true)
                    {
                        offline = true;
                    }

                    if ((resource.major == 2 && resource.minor == 4) == true)
                    {
                        busy = true;
                    }
                }
    
                // The offline check takes precedence over busy, and busy over the highest-priority
                // resource; for example, resources (2,4) and (2,1) give presence 1, not 4.
                if (!offline)
                {
                    if (!busy)
                    {
                        this.subscription = highestPriorityResource.major;
                        this.presence = highestPriorityResource.minor;
                    } else
                    {
                        this.subscription = 2;
                        this.presence = 4;
                    }
                } else
                {
                    this.subscription = 2;
                    this.presence = 1;
                }
                // This is true only when the updated resource is the one now chosen for display;
                // it is still compared when the offline or busy override set fixed values.
                return highestPriorityResource == updated;
            } else
            {
                // we aren't scanning for a resource, but for the general
                // presence:
                
                this.subscription = (byte) major;
                this.presence = (byte) Contact.parsePresence(minor);
            }
        }
        return true;
    }

    /**
     * Class constructor.
     * 
     * @param jid
     *            The Jid of this contact.
     * @param nick
     *            The alias of this contact.
     * @param name
     *            The name of the contact.
     * @param networkName
     *            The network name of this contact
     * @param subscriptionState
     *            The current subscription state.
     * @param groups
     *            The groups of this contact.
     * @param isRoster
     *            denotes whether the resource of the jid should be added to resources
     */
    public Contact(String jid, String nick, String name,
            String networkName, int subscriptionState, String[] groups, boolean isRoster)
    {
        this.statusMessage = "";

        this.nickname = "";

        // Data from Roster:

        this.visible = true;
        this.loaded = true;

        // The initial capacity is 2 and it grows by 1, so every later resource addition enlarges
        // the backing array by one slot.
        this.resources = new Vector(2, 1);

        // The RosterItem receives this contact before nickname and subscription are assigned
        // below, so it sees them still at their defaults.
        rosterItem = new RosterItem(jid, nick, name, networkName, groups, this, isRoster);

        // Add the resource...
        if (jid != null && isRoster)
        {
            // Only the text after the first '/' becomes the initial resource name, and this
            // happens only when isRoster is true.
            int init = jid.indexOf("/");
            if (init != -1)
            {
                String user = jid.substring(init + 1);
                this.resources.addElement(new TaskWatcher(this, user));
            }// if : "/"
        }// if : jid != null

        if (nick != null && nick.length() > 0)
            this.nickname = nick;

        // A subscriptionState of 0 keeps the field default of 3.
        if (subscriptionState != 0)
            this.subscription = (byte) subscriptionState;

    }

    /**
     * @param contact
     */
    public Contact(RosterItem contact)
    {
        this.statusMessage = "";

        this.nickname = "";

        // Data from Roster:

        this.visible = true;
        this.loaded = true;

        this.rosterItem = contact;

        this.resources = new Vector(2, 1);

        // Add the resource...
        if (this.rosterItem.bareJid != null)
        {
            // Seeds the resource list from a '/' in the roster item's stored JID, in the same way
            // as the main constructor.
            int init = this.rosterItem.bareJid.indexOf("/");
            if (init != -1)
            {
                String user = this.rosterItem.bareJid.substring(init + 1);
                this.resources.addElement(new TaskWatcher(this, user));
            }// if : "/"
        }// if : jid != null

        if (this.subscription == 0)
        {
            return;
        }

    }

    /**
     * gets the BareJid string or full JID
     * 
     * @return String
     */
    public final String getFullJid()
    {
        // The bare JID is returned alone when no resource has been set or the resource is empty.
        if ((this.resource != null) && (this.resource.length() > 0))
        {
            return this.rosterItem.bareJid + "/" + this.resource;
        }
        return this.rosterItem.bareJid;
    }

    public final String getDisplayName()
    {
        // The order of precedence is nickname, then alias, then the roster item's name, all tested
        // with ContactsView.isBlank.
        if (ContactsView.isBlank(nickname))
        {
            if (!ContactsView.isBlank(alias))
            {
                return alias;
            } else if (!ContactsView.isBlank(rosterItem.name))
            {
                return rosterItem.name;
            } else
            {
                // As a side effect, the fallback writes the stripped JID into the roster item's
                // name, so later calls take the rosterItem.name branch.
                setAccountName(Contact.stripDomain(rosterItem.bareJid));
                return rosterItem.name;
            }
        } else
        {
            return nickname;
        }
    }

    /**
     * @param nickname
     */
    public final void setNickname(String nickname)
    {
        // The roster item's name is rebuilt with the same precedence: a non-empty nickname first,
        // then a non-empty alias, then the JID reduced by stripDomain.
        this.nickname = nickname;
        // Also name display parameter:
        if (nickname != null && nickname.length() > 0)
                this.setAccountName(nickname);
            else if (this.alias != null && this.alias.length() > 0)
                this.setAccountName(this.alias);
            else
                this.setAccountName(Contact.stripDomain(this.rosterItem.bareJid));
    }

    /**
     * @param name
     */
    private void setAccountName(String name)
    {
        this.rosterItem.name = name;

    }

    // ----------------------------------------------------------

    /**
     * @param alias
     */
    public final void setAlias(String alias)
    {
        this.alias = alias;
    }

    /**
     * @param resource
     */
    public final void setResource(String resource)
    {
        this.resource = resource;
    }

    // ----------------------------------------------------------

    public final void setSubscribed(boolean subscribed)
    {
        this.subscribed = subscribed;
    }

    /**
     * removes this conversation from contact
     */
    public final void clearConversation()
    {
        this.conversation = null;
    }

    /**
     * creates new conversation for this contact
     */
    public final void openConversation()
    {
        this.conversation = new ScreenArea(this);
    }

    /**
     * removes statuses for contact.
     */
    public final void clearStatusMessages()
    {
        // Clears the per-resource status held in each type field as well as the fallback
        // offlineStatus, which together are the text hasFeature searches.
        for (int i = 0; i < this.resources.size(); i++)
        {
            TaskWatcher resource = (TaskWatcher) this.resources.elementAt(i);
            resource.type = ""; // clear
        }

        this.offlineStatus = "";
    }
    
    /**
     * finds the resource object belonging to the resource name
     * @param resourceId
     * @return
     */
    private TaskWatcher findResource(String resourceId)
    {
        int count;
        int i;
        TaskWatcher resource = null;
        TaskWatcher foundResource = null;
        if (this.resources != null)
        {
            count = this.resources.size();
            for (i = 0; i < count; i++)
            {
                resource = (TaskWatcher) this.resources.elementAt(i);
                // The match is exact and case-sensitive, unlike the name lookup in
                // setResourceState; a null resourceId matches nothing.
                if (resource.name.equals(resourceId))
                {
                    foundResource = resource;
                    break;
                }
            }
        }
        return foundResource;
    }
    
    
    // ----------------------------------------------------------

    public final boolean hasFeature(String nick)
    {
        int count;
        int i;
        TaskWatcher resource;
        // A null or empty resource list falls through to the outer branch, where the feature is
        // looked up as a substring of offlineStatus.
        if (resources != null && resources.size() > 0)
        {
            count = resources.size();
            if (count > 0)
            {
                for (i = 0; i < count; i++)
                {
                    resource = (TaskWatcher) resources.elementAt(i);
                    // Resources whose major is 3 are ignored, except that the notifiable-on and
                    // notifiable-off markers are accepted from any resource.
                    if ((resource.major != 3 &&
                            resource.containsType(nick)) ||
                            (nick.compareTo("notifiable-off") == 0 || nick
                                    .compareTo("notifiable-on") == 0) && resource.containsType(nick))
                    {
                        return true;

                    }
                }
            } else
            {
                return false; // no resources, no nick
            }

        } else
        {
            // either offline or not supporting resource
            if (this.offlineStatus != null && this.offlineStatus.indexOf(nick) != -1)
            {
                return true;
            }
        }
        return false;
    }

    // ----------------------------------------------------------

    public boolean equals(Object obj)
    {
        if (obj instanceof Contact)
        {
            // Equality compares bare JIDs without case, so two contacts that differ only in
            // resource or letter case are equal.
            return this.isSameContact((Contact) obj);
        }
        return false;
    }

    public final boolean isVisibleOnline()
    {
        int state = this.getState();
        // True only when the state is 5 or 0 and the contact is not notifiable; every other state
        // gives false.
        if ((state != 5 && state != 0) || this.isNotifiable())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    // ----------------------------------------------------------

    public final boolean isVisibleInRoster(boolean includeHidden)
    {
        // All four conditions must hold to hide the contact: subscription is not 2, hidden
        // contacts are not requested, the protocol is unknown or the roster item has a pending ask
        // or subscriptionType 0, and the contact is not a widget or its state is 1.
        if (this.subscription != 2 && !includeHidden
                && (!this.isKnownProtocol() || this.rosterItem.ask != 0
                        || this.rosterItem.subscriptionType == 0)
                && (!this.rosterItem.network.equals("widget") || this.getState() == 1))
            return false;

        return true;
    }

    public final boolean isKnownProtocol()
    {
        // Only an exact, case-sensitive match with one of nine fixed network names counts as
        // known.
        if (this.rosterItem.network.equals("aim") ||
                this.rosterItem.network.equals("icq") || 
                this.rosterItem.network.equals("live")||
                this.rosterItem.network.equals("yahoo") || 
                this.rosterItem.network.equals("gtalk")||
                this.rosterItem.network.equals("google") ||
                this.rosterItem.network.equals("nimbuzz") ||
                this.rosterItem.network.equals("buzzaa") ||
                this.rosterItem.network.equals("skype"))
        {
            return true;
        };
        return false;
    }

    // ----------------------------------------------------------

    public final int getState()
    {
        // The roster item's subscriptionType is passed as accountState and its ask value as
        // subscriptionState, so both feed the early branches of computeState.
        return Contact.computeState(this.rosterItem.subscriptionType, this.rosterItem.ask,
                this.subscription, this.presence, this.rosterItem.network);
    }

    // ----------------------------------------------------------

    public final String getProtocol()
    {
        return this.rosterItem.network;
    }

    public final String getAccountName()
    {
        return this.rosterItem.name;
    }

    public final String getJid()
    {
        return this.rosterItem.bareJid;
    }

    public final String getConferenceNick()
    {
        // For conference contacts this is the text after the first '/', or the whole JID when
        // there is no '/'; other contacts get null.
        return this.isConference() ? this.getJid().substring(
                this.getJid().indexOf("/") + 1) : null;
    }

    // ----------------------------------------------------------

    /**
     * Returns everything after the first '/' of the jid; the resource itself
     * may contain further '/' characters.
     * 
     * @param jid
     * @return
     */
    public static String getResourcePart(String jid)
    {
        String resourcePart = null;
        // Returns null when there is no '/', so callers such as findResource get null and match
        // nothing.
        int init = jid.indexOf("/");
        if (init != -1)
        {
            resourcePart = jid.substring(init + 1);
        }
        return resourcePart;
    }

    /**
     * 
     * @param jid
     * @return
     */
    public static String getBareJid(String jid)
    {
        String bareJid;
        // Cuts at the first '/', so "a@b/c/d" gives "a@b".
        int init = jid.indexOf("/");
        if (init != -1)
        {
            bareJid = jid.substring(0, init);
        } else
        {
            bareJid = jid;
        }
        return bareJid;
    }

    /**
     * 
     * @param jid
     * @return
     */
    public static String getUserPart(String jid)
    {
        String bareJid;
        // Returns null when there is no '@', unlike stripDomain, which returns the whole string.
        int init = jid.indexOf("@");
        if (init != -1)
        {
            bareJid = jid.substring(0, init);
        } else
        {
            bareJid = null;
        }
        return bareJid;
    }

    /**
     * This method returns the room name of a conference contact.
     * 
     * @return The room name as a string.
     */
    public final String getRoomName()
    {
        // Returns the text before "@conference", or null for contacts that are not conferences.
        int index = this.getJid().indexOf("@conference");
        if (index != -1)
        {
            return this.getJid().substring(0, index);

        } else
        {
            return null;
        }
    }

    public static String subscriptionAction(int subscription)
    {
        String result;
        // Only codes 0..2 give an action: 0 gives an empty string, 1 gives "subscribe", 2 gives
        // "unsubscribe", and every other code gives null.
        switch (subscription)
        {
            case 0:
                // none
                result = "";
                break;
    
            case 1:
                // to
                result = "subscribe";
                break;
    
            case 2:
                // from
                result = "unsubscribe";
                break;
    
            case 3:
                // both
            case 4:
                // remove
            default:
                result = null;
                break;
    
        }
        return result;
    }

    public static String subscriptionName(int subscription)
    {
        String result;
        // This reverses parseSubscription for codes 0..3; remove (4) and any unknown code give
        // null.
        switch (subscription)
        {
            case 0:
                // none
                result = "none";
                break;
    
            case 1:
                // to
                result = "to";
                break;
    
            case 2:
                // from
                result = "from";
                break;
    
            case 3:
                // both
                result = "both";
                break;
    
            case 4:
                // remove
            default:
                result = null;
                break;
    
        }
        return result;
    }

   public static Contact getCombinedContact( RosterItem[] accounts )
   {
        // Two or more accounts yield a new placeholder contact with JID "group", a nickname from
        // string table entry 200 and subscription state 8; an empty array throws
        // ArrayIndexOutOfBoundsException at accounts[0].
        if( accounts.length > 1 )
        {
            return new Contact( 
                    "group", 
                    StringTable.getString( ( short )200 ), 
                    null, 
                    null, 
                    8,
                    null );
        } 
        else
        {
            return accounts[ 0 ].session;
        }
    }

    /**
     * Returns true if this contact is both visible and loaded.
     */
    public final boolean isInitialized()
    {
        // Uses the non-short-circuit & on two booleans, which gives the same result as &&.
        return this.visible & this.loaded;
    }
    
    public final void setSubscriptionType( int state )
    {
        // The value is narrowed to a byte, and it is the accountState input that getState passes
        // to computeState.
        this.rosterItem.subscriptionType = ( byte )state;
    }

    /**
     * @param statusMessage
     */
    public final void setStatusMessage( String statusMessage )
    {
        // A null message leaves the previous one; otherwise the text passes through
        // StringTable.replace with "\n" and " " before it is stored.
        if( statusMessage != null )
                this.statusMessage =
                        StringTable.replace( statusMessage, "\n", " " );
    }

    /**
     * Resets the status of the resource named in the given jid.
     */
    public final void clearResourceMessage( String from )
    {
        // The resource name comes from the part after the first '/'; if the JID has none or no
        // resource matches, nothing changes.
        TaskWatcher resource = this.findResource( Contact.getResourcePart( from ) );
        if( resource != null )
                resource.type = "";
    }
    
 
    /**
     * Tells a resource status.
     */
    public final void setResourceStatus( String resource, String status )
    {
        // The name must match exactly, as findResource requires, so a case mismatch stores the
        // text in offlineStatus instead.
        TaskWatcher resourceDetails =
                this.findResource( Contact.getResourcePart( resource ) );
        
        // Without a matching resource the status is kept as the
        // contact's overall status.
        if( resourceDetails == null )
                this.offlineStatus = status;
            else
                resourceDetails.type = status;
    }

    public final boolean isSameContact( Contact that )
    {
        // The other contact's JID is reduced to its bare form the same way getBareJid does, and
        // both sides are lower-cased before the comparison.
        String foreignBareJid = that.rosterItem.bareJid;
        int init = foreignBareJid.indexOf("/");
        if (init != -1)
        {
            foreignBareJid = foreignBareJid.substring(0, init);
        }
    
        String myBareJid = Contact.getBareJid( this.rosterItem.bareJid );
        return myBareJid.toLowerCase().equals( foreignBareJid.toLowerCase() );
    }

    /**
     * no groups
     * 
     * @param jid
     * @param nick
     * @param name
     * @param networkName
     * @param subscriptionState
     * @param groups
     */
    public Contact( String jid, String nick, String name, String networkName,
            int subscriptionState, String[] groups )
    {
        // The groups argument is not passed on: null is forwarded, and isRoster is fixed at true.
        this( jid, nick, name, networkName, subscriptionState, null, true );
    }


    public final void release()
    {
        // Only the conversation reference is dropped; the resources and roster item stay attached.
        clearConversation();
    }

    public static Contact fromRecipients( RosterItem[] accounts )
    {
        // Delegates entirely, so the same empty-array and multiple-account behaviour applies.
        return getCombinedContact( accounts );
    }
}
