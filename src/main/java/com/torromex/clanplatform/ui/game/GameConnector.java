package com.torromex.clanplatform.ui.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.model.entities.Resource;
import com.torromex.clanplatform.ui.providers.AssetsProvider;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.math.BigDecimal;
import java.util.List;

import rx.Observable;

/**
 * Коннектор платформы кланов к игре
 */
public class GameConnector {
    /**
     * Коннектор к игре
     */
    private IGameAdapter gameAdapter;
    /**
     * Класс для кэширования ресурсов
     */
    private GameResourceCache resourceCache;
    /**
     * Класс для кэширования информации о игроках
     */
    private PlayersCacher playerCacher;
    /**
     * Класс для кэширования информации о кланах
     */
    private ClanCacher clanCacher;

    /**
     * Конструктор
     *
     * @param gameAdapter Коннектор к игре
     */
    public GameConnector(IGameAdapter gameAdapter) {
        this.gameAdapter = gameAdapter;
        // Building the resource cache calls the adapter's list methods right away, so the adapter
        // must be ready to supply resources when this constructor runs.
        resourceCache = new GameResourceCache(gameAdapter);
        playerCacher = new PlayersCacher(gameAdapter);
        // The clan cacher shares this player cacher, so invalidating a clan drops the same entries
        // that single-profile lookups use.
        clanCacher = new ClanCacher(playerCacher);
    }

    /**
     * Метод для прибавления монет игроку
     *
     * @param coins   Количество монет
     * @param success Делегат, вызываемый при успехе
     * @param error   Делегат, вызываемый при неудаче
     */
    public void addCoins(BigDecimal coins, Runnable success, Runnable error) {
        gameAdapter.addCoins(coins, success, error);
    }

    /**
     * Метод для списания монет у игрока
     *
     * @param coins   Количество монет
     * @param success Делегат, вызываемый при успехе
     * @param error   Делегат, вызываемый при неудаче
     */
    public void spendCoins(BigDecimal coins, Runnable success, Action<String> error) {
        gameAdapter.spendCoins(coins, success, error);
    }

    /**
     * Метод для получения числа монет в секунду у игрока
     *
     * @return Число монет в секунду
     */
    public BigDecimal getCPS() {
        return gameAdapter.getCPS();
    }

    /**
     * Метод для добавления кристалов игроку
     *
     * @param crystals Количество кристалов
     * @param success  Делегат, вызываемый при успехе
     * @param error    Делегат, вызываемый при неудаче
     */
    public void addCrystals(BigDecimal crystals, Runnable success, Runnable error) {
        gameAdapter.addCrystals(crystals, success, error);
    }

    /**
     * Метод для получения числа кристалов у игрока
     *
     * @return Число кристалов у игрока
     */
    public BigDecimal getCrystals() {
        return gameAdapter.getCrystals();
    }

    /**
     * Метод для списания кристалов у игрока
     *
     * @param crystals Количество кристалов
     * @param success  Делегат, вызываемый при успехе
     * @param error    Делегат, вызываемый при неудаче
     */
    public void spendCrystals(BigDecimal crystals, Runnable success, Runnable error) {
        gameAdapter.spendCrystals(crystals, success, error);
    }

    /**
     * Метод для получения очков игрока
     *
     * @return Колличество очков
     */
    public BigDecimal getScore() {
        return gameAdapter.getScore();
    }

    /**
     * Метод для получения информации об игроке
     *
     * @return Информации об игроке
     */
    public PlayerProfile getCurrentPlayer() {
        return gameAdapter.getCurrentPlayer();
    }

    /**
     * Метод загружает информацию об игроке по его id
     *
     * @param playerId Id игрока
     * @param success  Делегат, вызываемый в случае успеха
     * @param error    Делегат, вызываемый в случае неудачи
     */
    public void getPlayerProfileById(long playerId, Action<PlayerProfile> success, Runnable error) {
        playerCacher.getPlayerProfile(playerId, success, error);
    }

    /**
     * Метод загружает информацию об игроке по его id
     *
     * @param ids     Списка id
     * @param success Делегат, вызываемый в случае успеха
     * @param error   Делегат, вызываемый в случае неудачи
     */
    public void getPlayerProfilesByIds(long[] ids, Action<List<PlayerProfile>> success, Runnable error) {
        playerCacher.getPlayerProfiles(ids, success, error);
    }

    /**
     * Метод загружает информацию об участниках клана
     *
     * @param clan    Клан
     * @param success Делегат, вызываемый при успехе
     * @param error   Делегат, вызываемый при неудаче
     */
    public void getPlayerProfilesForClan(Clan clan, Action<List<PlayerProfile>> success, Runnable error) {
        clanCacher.loadPlayerProfilesForClan(clan, success, error);
    }

    /**
     * Метод инвалидирует информацию об участниках клана
     *
     * @param clan Клан
     */
    public void invalidateProfilesForClan(Clan clan) {
        clanCacher.invalidateClanProfiles(clan);
    }

    /**
     * Метод для прибавления людям ресурса
     *
     * @param resourceId id ресурса игры
     * @param amount     Множитель ресурса
     * @return Получен ли ресурс
     */
    public boolean addResource(long resourceId, BigDecimal amount) {
        return gameAdapter.addResource(resourceId, amount);
    }


    /**
     * Метод для списания ресурса у игрока
     *
     * @param resourceId Id ресурса
     * @param count      Количество
     * @param success    Делегат, вызываемый при успехе
     * @param error      Делегат, вызываемый при неудаче
     */
    public void spendResource(long resourceId, BigDecimal count, Runnable success, Runnable error) {
        gameAdapter.spendResource(resourceId, count, success, error);
    }

    /**
     * Метод для получения требуемого количества ресурса
     *
     * @param resourceId Id ресурса
     * @return Требуемое колличество ресурса
     */
    public BigDecimal getRequestingAmountOfResource(long resourceId) {
        return gameAdapter.getRequestingAmountOfResource(resourceId);
    }

    /**
     * Метод для получения требуемого количества детали
     *
     * @param partId Id детали
     * @return Требуемое колличество детали
     */
    public BigDecimal getRequestingAmountOfPart(long partId) {
        return gameAdapter.getRequestingAmountOfPart(partId);
    }

    /**
     * Метод для проверки возможности списать ресурс
     *
     * @param resourceId Id ресурса
     * @param amount     Количество ресурса
     * @return Проверка
     */
    public boolean canSpendResourceWithAmount(long resourceId, BigDecimal amount) {
        return gameAdapter.canSpendResourceWithAmount(resourceId, amount);
    }

    /**
     * Метод, возвращающий список ресурсов
     *
     * @return Список ресурсов
     */
    public List<Resource> getResourcesList() {
        // This unchecked cast goes straight to the adapter and builds a fresh list, bypassing the
        // resource cache.
        return (List<Resource>) gameAdapter.createResourceList();
    }

    /**
     * Метод возвращает ресурс по его id
     *
     * @param resourceId Id ресурса
     * @return Ресурс игры или null
     */
    public Resource getResourceById(long resourceId) {
        // A resource id is looked up first, and the part map is checked only when no resource has
        // it, so a resource wins when both share an id.
        Resource resource = resourceCache.getResourceById(resourceId);
        if(resource == null) {
            return resourceCache.getPartsById(resourceId);
        }
        return resource;
    }

    /**
     * Метод возвращает список ресурсов на детали
     *
     * @return Список ресурсов на детали
     */
    public List<Resource> getPartsList() {
        // Like the resource list, this bypasses the cache and asks the adapter each time.
        return (List<Resource>) gameAdapter.createPartsList();
    }

    /**
     * Метод, возвращающий доступность возможности добра детали магазина
     *
     * @return Доступность добра детали
     */
    public boolean isPartsAvailable() {
        return gameAdapter.isPartsAvailable();
    }

    /**
     * Метод проверяет доступность ресурса для возможности отправки в клан
     *
     * @param resourceId Id ресурса
     * @return Проверка на доступность
     */
    public boolean isResourceAvailable(long resourceId) {
        return gameAdapter.isResourceAvailable(resourceId);
    }

    /**
     * Метод проверяет доступность ресурса для возможности отправки в клан
     *
     * @param resource Ресурс
     * @return Проверка на доступность
     */
    public boolean isResourceAvailable(Resource resource) {
        return gameAdapter.isResourceAvailable(resource);
    }

    /**
     * Метод устанавливает параметр подъема экрана при вызове клавиатуры
     *
     * @param shift Подъем экрана
     */
    public void setScreenShiftWithKeyboardParameter(boolean shift) {
        setScreenShiftWithKeyboardParameter(shift, 0f);
    }

    /**
     * Метод устанавливает параметр подъема экрана при вызове клавиатуры
     *
     * @param shift            Подъем экрана
     * @param additionalOffset Дополнительный отступ от клавиатуры
     */
    public void setScreenShiftWithKeyboardParameter(boolean shift, float additionalOffset) {
        // The offset is set before the shift flag, so the adapter already has the offset when the
        // shift setting takes effect.
        gameAdapter.setScreenAdditionalOffset(additionalOffset);
        gameAdapter.setScreenShiftWithKeyboardParameter(shift);
    }

    /**
     * Метод, возвращающий значения параметр подъема экрана при вызова клавиатуры
     *
     * @return Параметр
     */
    public boolean isScreenShiftWithKeyboardEnabled() {
        return gameAdapter.isScreenShiftWithKeyboardEnabled();
    }

    /**
     * Метод, возвращающий обсервабл, срабатывающий при изменении положения клавиатуры
     *
     * @return Обсервабл с высотой клавиатуры
     */
    public Observable<Float> getKeyboardHeightChangeEvent() {
        return gameAdapter.getKeyboardHeightChangeEvent();
    }

    /**
     * Метод, возвращающий высоту программной клавиатуры
     *
     * @return Высота программной клавиатуры
     */
    public float getKeyboardHeight() {
        return gameAdapter.getKeyboardHeight();
    }

    /**
     * Метод, открывающий информацию об аккаунте Google Play
     */
    public void openStatisticAlert() {
        gameAdapter.openStatisticAlert();
    }

    /**
     * Метод, открывающий достижения из Google Play
     */
    public void openGameAchievementsAlert() {
        gameAdapter.openGameAchievementsAlert();
    }

    /**
     * Метод открывает информацию о буре по ID бура
     *
     * @param drillaId Id бура
     */
    public void showDrillaInfo(String drillaId) {
        gameAdapter.showDrillaInfo(drillaId);
    }

    /**
     * Метод открывает информацию о башне по ID башни
     *
     * @param towerId Id башни
     */
    public void showTower(String towerId) {
        gameAdapter.showTower(towerId);
    }

    /**
     * Метод запрашивает актор с информацией о буре
     *
     * @param drillaId   Id бура
     * @param onFinished Действие, получающее актор с информацией о буре
     */
    public void getDrillaInfoActor(String drillaId, Action<Actor> onFinished) {
        gameAdapter.getDrillaInfoActor(drillaId, onFinished);
    }

    /**
     * Метод отображает нейтральное уведомление
     *
     * @param notification Текст уведомления
     */
    public void showNeutralNotification(String notification) {
        gameAdapter.showNeutralNotification(notification);
    }

    /**
     * Метод, отображающий позитивное уведомление
     *
     * @param notification Текст уведомления
     */
    public void showPositiveNotification(String notification) {
        gameAdapter.showPositiveNotification(notification);
    }

    /**
     * Метод, отображающий негативное уведомление
     *
     * @param notification Текст уведомления
     */
    public void showNegativeNotification(String notification) {
        gameAdapter.showNegativeNotification(notification);
    }

    /**
     * Метод для вызова события отправки сообщения в клане
     */
    public void onMessageWritten() {
        gameAdapter.onMessageWritten();
    }

    /**
     * Метод, возвращающий статус премиума в игре
     *
     * @return Статус премиума(0-не на пробном периоде, 1-пробный период, 2-премиум)
     */
    public int getSubscriptionState() {
        return gameAdapter.getSubscriptionState();
    }

    /**
     * Метод, сохраняющий текущее состояние кликера
     */
    public void saveCurrentState() {
        gameAdapter.saveState();
    }

    /**
     * Метод меняет никнейм игрока
     *
     * @param nickname Никнейм
     * @param success  Действие в случае успеха
     * @param error    Действие в случае нейдачи
     */
    public void changeNickname(String nickname, final Runnable success, Runnable error) {
        // The first-apply hook runs only when the save state says the nickname editor has not been
        // shown yet, and it runs before the caller's success action.
        gameAdapter.changeNickname(nickname, () -> {
            // Only the flag is read here; nothing in this method sets it, so the hook fires on
            // every success until other code records that the editor was shown.
            if(!ClansCore.getInstance().getSaveState().isNicknameEditorShowed()) {
                onNickEditorFirstApply();
            }
            DelegateHelper.run(success);
        }, error);
    }

    /**
     * Метод, проверяющий стандартный никнейм
     *
     * @return Установлен ли стандартны никнейм
     */
    public boolean isNicknameDefault() {
        return gameAdapter.isNicknameDefault();
    }

    /**
     * Метод удаляет информацию об игроке из кэша
     *
     * @param playerId Id игрока
     */
    public void invalidatePlayersCache(long playerId) {
        playerCacher.invalidate(playerId);
    }

    /**
     * Метод, возвращающий красиво отформатированную строку
     *
     * @param value Числовое значение
     * @return Строку
     */
    public String getPrettyFormattedAmount(BigDecimal value) {
        return gameAdapter.getPrettyFormatedAmount(value);
    }

    /**
     * Метод открывает игровой экран
     */
    @Deprecated
    public void openGameScreen() {
        gameAdapter.openGameScreen();
    }

    /**
     * Метод, вызываемый при успешном создании клана в игре
     */
    public void onClanCreated() {
        gameAdapter.onClanCreated();
    }

    /**
     * Метод, вызываемый при успешном изменении клана в игре
     */
    public void onClanEdited() {
        gameAdapter.onClanEdited();
    }

    /**
     * Метод проверяет адаптер - ссылается ли он на класс для игры Jewels
     *
     * @return Ссылка ли на Jewels
     */
    public boolean isJb() {
        return gameAdapter.isJb();
    }

    /**
     * Метод, возвращающий версию игры
     *
     * @return Версия игры
     */
    public String getVersion() {
        return gameAdapter.getVersion();
    }

    /**
     * Метод вызывается при реквесте ресурса
     */
    public void onResourceRequested(long resourceId) {
        // The resource cache is rebuilt after every request so later lookups see amounts changed
        // by it.
        gameAdapter.onResourceRequested(resourceId);
        invalidateResourcesCache();
    }

    /**
     * Метод вызывается при реквесте вступления в кланы
     */
    public void onClanJoinRequested() {
        gameAdapter.onClanJoinRequested();
    }

    /**
     * Метод вызываемый при открытии профиля игрока
     */
    public void onProfileOpened() {
        gameAdapter.onProfileOpened();
    }

    /**
     * Метод, инвалидирующий кэш ресурсов
     */
    private void invalidateResourcesCache() {
        resourceCache.invalidate();
    }

    /**
     * Метод вызывается при первом открытии редактора никнейма
     */
    public void onNickEditorFirstShow() {
        gameAdapter.onNickEditorFirstShow();
    }

    /**
     * Метод вызывается при первом изменении никнейма
     */
    public void onNickEditorFirstApply() {
        gameAdapter.onNickEditorFirstApply();
    }

    /**
     * Метод для дачи награды за победу на гбве
     */
    public void giveBattleWinReward() {
        gameAdapter.giveBattleWinReward();
    }

    /**
     * Метод для дачи награды за ничью на гбве
     */
    public void giveBattleTieReward() {
        gameAdapter.giveBattleTieReward();
    }

    /**
     * Метод для дачи награды за поражение на гбве
     */
    public void giveBattleLoseReward() {
        gameAdapter.giveBattleLoseReward();
    }

    /**
     * Метод, возвращающий ссылку на ассеты игры
     *
     * @return Ссылка на ассеты
     */
    public AssetsProvider getAssets() {
        return gameAdapter.getAssets();
    }

    /**
     * Метод, перезагружающий приложение для отображения изменений
     */
    public void reopenClans() {
        gameAdapter.reopenClans();
    }

    /**
     * Метод проверяет, можно ли показать профиль игрока
     */
    public boolean canShowPlayerProfile() {
        return gameAdapter.canShowPlayerProfile();
    }

    /**
     * Метод показывает профиль игрока
     */
    public void showPlayerProfile() {
        gameAdapter.showPlayerProfile();
    }

    /**
     * Метод прерывает анимацию текущей отправки ресурсов
     */
    public void warehouseDonationSent() {
        gameAdapter.warehouseDonationSent();
    }
}
