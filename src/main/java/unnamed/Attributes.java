/*
 * Plain holder for six integer stats and an enabled flag.
 */
package unnamed;

public final class Attributes {
    int attack;
    int defense;
    int speed;
    int health;
    int energy;
    int luck;
    boolean enabled;
}
