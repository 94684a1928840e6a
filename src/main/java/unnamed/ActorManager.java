package unnamed;

import java.util.Vector;

/**
 * The moving sprites of a battle. Shots (Combatant) go to actors, which GameScene moves and tests
 * against the hero each tick; the map's item decorations go to queue. Both are put on the map layer
 * named by their lifetime, and each map load clears both, as it releases that layer's sprites.
 */
public final class ActorManager {
    public GameScene scene;
    public Vector actors = new Vector();
    public Vector queue = new Vector();

    public ActorManager(GameScene scene) {
        this.scene = scene;
    }

    /**
     * The second argument is not read; the sprite goes on the map layer its own lifetime names.
     */
    public final void addActor(MovingSprite sprite, boolean unused) {
        this.actors.addElement(sprite);
        this.scene.map.addSprite(sprite, sprite.lifetime);
    }

    /**
     * Same as addActor, but into queue, which GameScene does not test against the hero.
     */
    public final void add(MovingSprite sprite, boolean unused) {
        this.queue.addElement(sprite);
        this.scene.map.addSprite(sprite, sprite.lifetime);
    }
}
