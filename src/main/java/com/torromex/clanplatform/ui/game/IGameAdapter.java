package com.torromex.clanplatform.ui.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.model.entities.Resource;
import com.torromex.clanplatform.ui.providers.AssetsProvider;
import com.torromex.utils.delegates.Action;

import java.math.BigDecimal;
import java.util.List;

import rx.Observable;

/**
 * Интерфейс для коннектора из игры
 */
public interface IGameAdapter {
    /**
     * Метод для прибавления монет игроку
     *
     * @param coins   Количество монет
     * @param success Делегат, вызываемый при успехе
     * @param error   Делегат, вызываемый при неудаче
     */
    void addCoins(BigDecimal coins, Runnable success, Runnable error);

    /**
     * Метод для прибавления ресурсов игроку
     *
     * @param resourceId id ресурса игры
     * @param amount     Множитель ресурса
     * @return Получен ли ресурс
     */
    boolean addResource(long resourceId, BigDecimal amount);

    /**
     * Метод для списания монет у игрока
     *
     * @param coins   Количество монет
     * @param success Делегат, вызываемый при успехе
     * @param error   Делегат, вызываемый при неудаче
     */
    void spendCoins(BigDecimal coins, Runnable success, Action<String> error);

    /**
     * Метод для получения числа монет в секунду у игрока
     *
     * @return Число монет в секунду
     */
    BigDecimal getCPS();

    /**
     * Метод для добавления кристалов игроку
     *
     * @param crystals Количество кристалов
     * @param success  Делегат, вызываемый при успехе
     * @param error    Делегат, вызываемый при неудаче
     */
    void addCrystals(BigDecimal crystals, Runnable success, Runnable error);

    /**
     * Метод для получения числа кристалов у игрока
     *
     * @return Число кристалов у игрока
     */
    BigDecimal getCrystals();

    /**
     * Метод для списания кристалов у игрока
     *
     * @param crystals Количество кристалов
     * @param success  Делегат, вызываемый при успехе
     * @param error    Делегат, вызываемый при неудаче
     */
    void spendCrystals(BigDecimal crystals, Runnable success, Runnable error);

    /**
     * Метод для получения очков игрока
     *
     * @return Колличество очков
     */
    BigDecimal getScore();

    /**
     * Метод для получения информации об игроке
     *
     * @return Информации об игроке
     */
    PlayerProfile getCurrentPlayer();

    /**
     * Метод загружает информацию об игроке по его id
     *
     * @param playerId Id игрока
     * @param success  Делегат, вызываемый в случае успеха
     * @param error    Делегат, вызываемый в случае неудачи
     */
    void getPlayerProfileById(String playerId, Action<PlayerProfile> success, Runnable error);

    /**
     * Метод загружает информацию об игроке по его id
     *
     * @param ids     Списка id
     * @param success Делегат, вызываемый в случае успеха
     * @param error   Делегат, вызываемый в случае неудачи
     */
    void getPlayerProfilesByIds(String[] ids, Action<List<PlayerProfile>> success, Runnable error);

    /**
     * Метод для списания ресурса у игрока
     *
     * @param resourceId Id ресурса
     * @param cost       Количество
     * @param success    Делегат, вызываемый при успехе
     * @param error      Делегат, вызываемый при неудаче
     */
    void spendResource(long resourceId, BigDecimal cost, Runnable success, Runnable error);

    /**
     * Метод для получения требуемого количества ресурса
     *
     * @param resourceId Id ресурса
     * @return Требуемое колличество ресурса
     */
    BigDecimal getRequestingAmountOfResource(long resourceId);

    /**
     * Метод для получения требуемого количества детали
     *
     * @param partId Id детали
     * @return Требуемое колличество детали
     */
    BigDecimal getRequestingAmountOfPart(long partId);

    /**
     * Метод для проверки возможности списать ресурс
     *
     * @param resourceId Id ресурса
     * @param amount     Количество ресурса
     * @return Проверка
     */
    boolean canSpendResourceWithAmount(long resourceId, BigDecimal amount);

    /**
     * Метод, возвращающий список ресурсов
     *
     * @return Список ресурсов
     */
    List<? extends Resource> createResourceList();

    /**
     * Метод, возвращающий список ресурсов на детали
     *
     * @return Список ресурсов на детали
     */
    List<? extends Resource> createPartsList();

    /**
     * Метод, возвращающий доступность возможности добра детали магазина
     *
     * @return Доступность добра детали
     */
    boolean isPartsAvailable();

    /**
     * Метод проверяет доступность ресурса для возможности отправки в клан
     *
     * @param resourceId Id ресурса
     * @return Проверка на доступность
     */
    boolean isResourceAvailable(long resourceId);

    /**
     * Метод проверяет доступность ресурса для возможности отправки в клан
     *
     * @param resource Ресурс
     * @return Проверка на доступность
     */
    boolean isResourceAvailable(Resource resource);

    /**
     * Метод устанавливает параметр подъема экрана при вызове клавиатуры
     *
     * @param shift Подъем экрана
     */
    void setScreenShiftWithKeyboardParameter(boolean shift);

    /**
     * Метод устанавливает дополнительный отступ от клавиатуры
     *
     * @param additionalOffset Дополнительный отступ от клавиатуры
     */
    void setScreenAdditionalOffset(float additionalOffset);

    /**
     * Метод, возвращающий дополнительный отступ от клавиатуры
     *
     * @return Дополнительный отступ от клавиатуры
     */
    float getScreenAdditionalOffset();

    /**
     * Метод, возвращающий значения параметр подъема экрана при вызова клавиатуры
     *
     * @return Параметр
     */
    boolean isScreenShiftWithKeyboardEnabled();

    /**
     * Метод, возвращающий обсервабл, срабатывающий при изменении положения клавиатуры
     *
     * @return Обсервабл с высотой клавиатуры
     */
    Observable<Float> getKeyboardHeightChangeEvent();

    /**
     * Метод, возвращающий высоту программной клавиатуры
     *
     * @return Высота программной клавиатуры
     */
    float getKeyboardHeight();

    /**
     * Метод, открывающий информацию об аккаунте Google Play
     */
    void openStatisticAlert();

    /**
     * Метод, открывающий достижения из Google Play
     */
    void openGameAchievementsAlert();

    /**
     * Метод открывает информацию о буре по ID бура
     *
     * @param drillaId Id бура
     */
    void showDrillaInfo(String drillaId);

    /**
     * Метод открывает информацию о башне по ID башни
     *
     * @param towerId Id башни
     */
    void showTower(String towerId);

    /**
     * Метод, возвращающий актор с информацией о буре
     *
     * @param drillaId ID бура об информации которого запрашивется
     * @param success  действие в случа успеха получения информации
     */
    void getDrillaInfoActor(String drillaId, Action<Actor> success);

    /**
     * Метод отображает нейтральное уведомление
     *
     * @param notification Текст уведомления
     */
    void showNeutralNotification(String notification);

    /**
     * Метод, отображающий позитивное уведомление
     *
     * @param notification Текст уведомления
     */
    void showPositiveNotification(String notification);

    /**
     * Метод, отображающий негативное уведомление
     *
     * @param notification Текст уведомления
     */
    void showNegativeNotification(String notification);

    /**
     * Метод для вызова события отправки сообщения в клане
     */
    void onMessageWritten();

    /**
     * Метод, возвращающий статус премиума в игре
     *
     * @return Статус премиума(0-не на пробном периоде, 1-пробный период, 2-премиум)
     */
    int getSubscriptionState();

    /**
     * Метод, сохраняющий текущее состояние кликера
     */
    void saveState();

    /**
     * Метод меняет никнейм игрока
     *
     * @param nickname Никнейм
     * @param success  Действие в случае успеха
     * @param error    Действие в случае нейдачи
     */
    void changeNickname(String nickname, final Runnable success, Runnable error);

    /**
     * Метод открывает редактор никнейма
     */
    void openNicknameEditor();

    /**
     * Метод, проверяющий стандартный никнейм
     *
     * @return Установлен ли стандартны никнейм
     */
    boolean isNicknameDefault();

    /**
     * Метод, возвращающий красиво отформатированную строку
     *
     * @param value Числовое значение
     * @return Строку
     */
    String getPrettyFormatedAmount(BigDecimal value);

    /**
     * Метод открывает игровой экран
     */
    void openGameScreen();

    /**
     * Метод, вызываемый при успешном создании клана в игре
     */
    void onClanCreated();

    /**
     * Метод, вызываемый при успешном изменении клана в игре
     */
    void onClanEdited();

    /**
     * Метод проверяет адаптер - ссылается ли он на класс для игры Jewels
     *
     * @return Ссылка ли на Jewels
     */
    boolean isJb();

    /**
     * Метод, возвращающий версию игры
     *
     * @return Версия игры
     */
    String getVersion();

    /**
     * Метод вызывается при реквесте ресурса
     */
    void onResourceRequested(long resourceId);

    /**
     * Метод вызывается при реквесте вступления в кланы
     */
    void onClanJoinRequested();

    /**
     * Метод вызываемый при открытии профиля игрока
     */
    void onProfileOpened();

    /**
     * Метод вызывается при первом открытии редактора никнейма
     */
    void onNickEditorFirstShow();

    /**
     * Метод вызывается при первом изменении никнейма
     */
    void onNickEditorFirstApply();

    /**
     * Метод для дачи награды за победу на гбве
     */
    void giveBattleWinReward();

    /**
     * Метод для дачи награды за ничью на гбве
     */
    void giveBattleTieReward();

    /**
     * Метод для дачи награды за поражение на гбве
     */
    void giveBattleLoseReward();

    /**
     * Метод, возвращающий ссылку на ассеты игры
     *
     * @return Ссылка на ассеты
     */
    AssetsProvider getAssets();

    /**
     * Метод, перезагружающий приложение для отображения изменений
     */
    void reopenClans();

    /**
     * Метод проверяет, можно ли показать профиль игрока
     */
    boolean canShowPlayerProfile();

    /**
     * Метод показывает профиль игрока
     */
    void showPlayerProfile();

    /**
     * Метод прерывает анимацию текущей отправки ресурсов
     */
    void warehouseDonationSent();
}
