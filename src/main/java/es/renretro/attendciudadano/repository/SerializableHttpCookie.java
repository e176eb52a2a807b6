/*
 * Lets an HttpCookie go through Java serialization, which HttpCookie cannot do itself. Both cookie
 * fields are transient, so writeObject writes each cookie attribute by hand in a fixed order and
 * readObject reads them back in that same order into a new clientCookie. getCookie returns the
 * rebuilt copy when one exists and otherwise the cookie given to the constructor.
 */
package es.renretro.attendciudadano.repository;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * Wrapper class necessary to serialize Cookie objects.
 */
public class SerializableHttpCookie implements Serializable {

    /**
     * A fixed serialVersionUID keeps streams written earlier readable as long as the field layout
     * in writeObject and readObject stays the same.
     */
    private static final long serialVersionUID = 6374381323722046732L;

    /**
     * Only set by the constructor; readObject cannot assign this final field, so on a deserialized
     * instance it stays null.
     */
    private transient final HttpCookie cookie;
    /**
     * Filled only by readObject, so it is non-null only on instances that came from a stream.
     */
    private transient HttpCookie clientCookie;

    public SerializableHttpCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    /**
     * The order of writes is the stream format and must match readObject step for step; cookie
     * must be non-null here.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
    }

    /**
     * Name and value are read first because the HttpCookie constructor needs them; every later
     * read must follow the order used in writeObject.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        clientCookie = new HttpCookie(name, value);
        clientCookie.setComment((String) in.readObject());
        clientCookie.setCommentURL((String) in.readObject());
        clientCookie.setDomain((String) in.readObject());
        clientCookie.setMaxAge(in.readLong());
        clientCookie.setPath((String) in.readObject());
        clientCookie.setPortlist((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
        clientCookie.setDiscard(in.readBoolean());
    }
}
