/*
 * Pairs an area's name with its numeric id, both fixed at construction; toString returns only the
 * name, so printing or listing one shows no id.
 */
package news.app.sandesh.news;

public class Area {
    private String name;
    private int id;

    public Area(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
