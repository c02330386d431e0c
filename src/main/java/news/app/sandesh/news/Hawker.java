/*
 * Holds a hawker's name, numeric id and mobile number, all fixed at construction with no setters;
 * toString returns only the name, so the id and mobile are reached only through their getters.
 */
package news.app.sandesh.news;

public class Hawker {
    private String name;
    private int id;
    private String mobile;

    public Hawker(String name, int id, String mobile) {
        this.name = name;
        this.id = id;
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    @Override
    public String toString() {
        return name;
    }
}
