package unnamed;

/**
 * Shell class of the actor records whose class id GameCanvas.prepareActorShell maps here.
 */
public class PropActor extends Actor {
}
