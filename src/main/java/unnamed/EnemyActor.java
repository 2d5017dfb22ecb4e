package unnamed;

/**
 * Shell class of the actor records whose class id GameCanvas.prepareActorShell maps here.
 */
public class EnemyActor extends Actor {
}
